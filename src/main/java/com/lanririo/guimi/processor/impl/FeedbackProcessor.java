/*
 * Posts a paged request for one feedback ticket's detail through NetUtils. The token, page, page
 * size and ticket id go as form fields.
 */
package com.lanririo.guimi.processor.impl;

import android.content.Context;

import com.lanririo.guimi.processor.IfeedbackProcessor;
import com.lanririo.guimi.util.net.NativeJsonHttpResponseHandler;
import com.lanririo.guimi.util.net.NetUtils;
import com.loopj.android.http.RequestParams;

public class FeedbackProcessor implements IfeedbackProcessor {

    private final Context context;

    public FeedbackProcessor(Context context) {
        this.context = context;
    }

    @Override
    public void getFeedbackDetail(NativeJsonHttpResponseHandler handler, String token, int page, int pageSize, String feedbackId) {
        // Uses the key-value constructor to start the parameters with the token; the other fields
        // are added after it.
        RequestParams params = new RequestParams("access_token", token);
        // The page argument is sent under the field name page_index.
        params.put("page_index", page);
        params.put("page_size", pageSize);
        params.put("feedback_id", feedbackId);
        NetUtils.post(context, "feedback/detail", params, handler);
    }
}
