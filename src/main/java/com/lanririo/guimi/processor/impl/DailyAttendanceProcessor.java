/*
 * Posts a check-in carrying only the access token through NetUtils with the stored context.
 * Whatever the server answers is delivered to the handler the caller passed.
 */
package com.lanririo.guimi.processor.impl;

import android.content.Context;

import com.lanririo.guimi.util.net.NativeJsonHttpResponseHandler;
import com.lanririo.guimi.util.net.NetUtils;
import com.loopj.android.http.RequestParams;

/** The server's daily check-in: once a day, with a lottery draw. */
public class DailyAttendanceProcessor {

    private final Context context;

    public DailyAttendanceProcessor(Context context) {
        this.context = context;
    }

    public void doDailyAttendance(NativeJsonHttpResponseHandler handler, String token) {
        RequestParams params = new RequestParams();
        params.put("access_token", token);
        NetUtils.post(context, "user/daily_attendance", params, handler);
    }
}
