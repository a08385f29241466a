package com.lanririo.guimi.processor;

import com.lanririo.guimi.util.net.NativeJsonHttpResponseHandler;

/** The server's feedback API. */
public interface IfeedbackProcessor {

    /** One feedback ticket with a page of its replies. */
    void getFeedbackDetail(NativeJsonHttpResponseHandler handler, String token, int page, int pageSize, String feedbackId);
}
