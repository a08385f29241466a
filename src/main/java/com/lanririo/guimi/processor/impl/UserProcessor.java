/*
 * Fetches one user's profile by aiai number through NetUtils. It can also cancel requests through
 * NetUtils, keyed by the context this processor was built with.
 */
package com.lanririo.guimi.processor.impl;

import android.content.Context;

import com.lanririo.guimi.processor.IUserProcessor;
import com.lanririo.guimi.util.net.NetUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class UserProcessor implements IUserProcessor {

    private final Context context;

    public UserProcessor(Context context) {
        this.context = context;
    }

    @Override
    public void getUserInfo(JsonHttpResponseHandler handler, String accessToken, String aiaiNum) {
        // Uses the key-value constructor to put the token first, then adds the aiai number.
        RequestParams params = new RequestParams("access_token", accessToken);
        params.put("aiai_num", aiaiNum);
        NetUtils.post(context, "user/info", params, handler);
    }

    @Override
    public void cancelRequests(boolean mayInterruptIfRunning) {
        // Passes only the context and the flag; this object keeps no list of its own requests.
        NetUtils.cancelRequests(context, mayInterruptIfRunning);
    }
}
