/*
 * Posts a remark-list request carrying only the access token through NetUtils with the stored
 * context. The server's answer goes to the handler the caller passed.
 */
package com.lanririo.guimi.processor.impl;

import android.content.Context;

import com.lanririo.guimi.util.net.NativeJsonHttpResponseHandler;
import com.lanririo.guimi.util.net.NetUtils;
import com.loopj.android.http.RequestParams;

/** The server's remark-name API. */
public class RemarkProcessor {

    private final Context context;

    public RemarkProcessor(Context context) {
        this.context = context;
    }

    /** The remark names the login user gave other users. */
    public void getMyRemarks(NativeJsonHttpResponseHandler handler, String token) {
        // Fresh parameters on each call; nothing is cached here between requests.
        RequestParams params = new RequestParams();
        params.put("access_token", token);
        NetUtils.post(context, "remark/list", params, handler);
    }
}
