/*
 * A singleton that sends the billing requests for paid calls and turns each JSON answer into a
 * BillingInfo for an OnBillListener. Every request starts from params(), which adds the current
 * access token. It then goes through post(), which routes ret 0 to onSuccess and any other ret or
 * an HTTP failure to onFail. getBillingBalance must run before updateCanCallTime, because it
 * stores the minute price that the time calculation divides by; the singleton keeps that price
 * until the next balance answer.
 */
package com.lanririo.guimi.vo.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.processor.impl.ErrorProcessor;
import com.lanririo.guimi.service.BaseCallService;
import com.lanririo.guimi.util.net.NativeJsonHttpResponseHandler;
import com.lanririo.guimi.util.net.NetUtils;
import com.lanririo.guimi.vo.gson.BillingInfo;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/** The server's billing of paid calls: the balance, the bill at the call's end, and closing an order without a bill. */
public class OrderBillingManager {

    public interface OnBillListener {
        void onSuccess(BillingInfo billingInfo);

        void onFail(String message);
    }

    private static final OrderBillingManager instance = new OrderBillingManager();

    /** The price of a minute of the call whose balance was asked last. */
    private float minutePrice;

    public static OrderBillingManager getInstance() {
        return instance;
    }

    /** The user's balance, with the price of a minute of a voice (1) or video (2) call. */
    public void getBillingBalance(Context context, int orderType, boolean haveDiDi, final OnBillListener listener) {
        RequestParams params = params();
        params.put("order_type", orderType);
        params.put("have_didi", haveDiDi ? 1 : 0);
        post(context, "billing/balance", params, new OnBillListener() {
            @Override
            public void onSuccess(BillingInfo billingInfo) {
                // Stored before the caller hears back, so a caller may call updateCanCallTime from
                // inside onSuccess.
                minutePrice = billingInfo.getPrice();
                listener.onSuccess(billingInfo);
            }

            @Override
            public void onFail(String message) {
                listener.onFail(message);
            }
        });
    }

    /** The call's time becomes the seconds the balance pays for, at the price asked last. */
    public void updateCanCallTime(float balance) {
        // Seconds are balance * 60 / price, e.g. balance 10 at 2 per minute gives 300. The cast
        // drops fractions, and a price of 0 or less gives 0 instead of dividing by zero.
        BaseCallService.canCallTime = minutePrice > 0 ? (long) (balance * 60 / minutePrice) : 0;
    }

    /** Bills a paid order's call (1 voice, 2 video); the answer tells the gift it bought. */
    public void endBill(Context context, String orderNo, int orderType, OnBillListener listener) {
        RequestParams params = params();
        params.put("order_no", orderNo);
        params.put("order_type", orderType);
        post(context, "billing/end", params, listener);
    }

    /** Closes an order whose call never ran: kind 1 a paid order, 2 a free call's; callType 1 voice, 2 video. */
    public void closeOrder(Context context, String orderNo, int kind, int callType) {
        RequestParams params = params();
        params.put("order_no", orderNo);
        params.put("kind", kind);
        params.put("call_type", callType);
        // With no listener, the answer is ignored, whether success or failure.
        post(context, "billing/close_order", params, null);
    }

    private static RequestParams params() {
        // The token is read when each request is built, so it is that of whoever is logged in at
        // that moment.
        return new RequestParams("access_token", AccountHandler.getInstance().getAccessToken());
    }

    private static void post(final Context context, String api, RequestParams params, final OnBillListener listener) {
        NetUtils.post(context, api, params, new NativeJsonHttpResponseHandler(context) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A null listener skips parsing as well.
                if (listener == null) {
                    return;
                }
                // A missing ret reads as -1 and counts as a failure.
                if (response.optInt("ret", -1) == 0) {
                    // With ret 0 the result object is expected, and Gson maps it onto BillingInfo
                    // by field name.
                    listener.onSuccess(new Gson().fromJson(response.optJSONObject("result").toString(), BillingInfo.class));
                } else {
                    // ErrorProcessor builds the message from the answer, since the request itself
                    // succeeded at the HTTP level.
                    listener.onFail(ErrorProcessor.getErrorMessage(context, response));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (listener != null) {
                    // HTTP failures carry no ret, so the message comes from the status, the
                    // throwable and any error body.
                    listener.onFail(ErrorProcessor.getFailureMessage(context, statusCode, throwable, errorResponse));
                }
            }
        });
    }
}
