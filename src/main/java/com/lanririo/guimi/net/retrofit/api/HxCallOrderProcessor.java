/*
 * Each method posts the current access token and the free order number to its endpoint. Create
 * answers are parsed as CallOrder, end answers as EndCallResponse, and the subscriber receives the
 * result.
 */
package com.lanririo.guimi.net.retrofit.api;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.GuimiApplication;
import com.lanririo.guimi.net.NetSubscriber;
import com.lanririo.guimi.net.retrofit.bean.CallOrder;
import com.lanririo.guimi.net.retrofit.bean.EndCallResponse;
import com.lanririo.guimi.util.net.NetUtils;
import com.loopj.android.http.RequestParams;

/** The server API of the orders of free voice and video calls: started when the call connects, ended when it ends. */
public class HxCallOrderProcessor {

    /**
     * The subscriber passed in should expect the answer its endpoint parses: CallOrder for create,
     * EndCallResponse for end.
     */
    public void createHxVoiceCallOrder(String orderNo, NetSubscriber subscriber) {
        post("call/voice_order/create", orderNo, subscriber, CallOrder.class);
    }

    public void createHxVideoCallOrder(String orderNo, NetSubscriber subscriber) {
        post("call/video_order/create", orderNo, subscriber, CallOrder.class);
    }

    public void endHxVoiceOrder(String orderNo, NetSubscriber subscriber) {
        post("call/voice_order/end", orderNo, subscriber, EndCallResponse.class);
    }

    public void endHxVideoOrder(String orderNo, NetSubscriber subscriber) {
        post("call/video_order/end", orderNo, subscriber, EndCallResponse.class);
    }

    @SuppressWarnings("unchecked")
    private static void post(String api, String orderNo, NetSubscriber subscriber, Class<?> type) {
        // The token is read at each request, so the request follows whichever login is current.
        RequestParams params = new RequestParams("access_token", AccountHandler.getInstance().getAccessToken());
        params.put("free_order_no", orderNo);
        NetUtils.post(GuimiApplication.getInstance(), api, params, subscriber.handlerFor(type));
    }
}
