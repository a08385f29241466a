/*
 * Posts a paged notice-list request through NetUtils with the stored context. The form fields are
 * the token, the page index and size, the id of the last message the caller already has, and a
 * type.
 */
package com.lanririo.guimi.processor.impl;

import android.content.Context;

import com.lanririo.guimi.util.net.NativeJsonHttpResponseHandler;
import com.lanririo.guimi.util.net.NetUtils;
import com.loopj.android.http.RequestParams;

/** The server's global notices, paged from the last message id a list already has. */
public class GlobalMsgProcessor {

    private final Context context;

    public GlobalMsgProcessor(Context context) {
        this.context = context;
    }

    /**
     * pageIndex and lastMsgId are both sent as given; the caller chooses both values, and nothing
     * here derives one from the other.
     */
    public void getNoticeList(NativeJsonHttpResponseHandler handler, String token, int pageIndex, int pageSize,
                              String lastMsgId, int type) {
        RequestParams params = new RequestParams();
        params.put("access_token", token);
        params.put("page_index", pageIndex);
        params.put("page_size", pageSize);
        params.put("last_msg_id", lastMsgId);
        params.put("type", type);
        NetUtils.post(context, "notice/list", params, handler);
    }
}
