package com.lanririo.guimi.processor;

import com.loopj.android.http.JsonHttpResponseHandler;

/** The server's API of other users. */
public interface IUserProcessor {

    /** A user's profile, by aiai number. */
    void getUserInfo(JsonHttpResponseHandler handler, String accessToken, String aiaiNum);

    /** Drops the requests still running. */
    void cancelRequests(boolean mayInterruptIfRunning);
}
