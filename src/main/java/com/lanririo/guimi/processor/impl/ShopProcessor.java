/*
 * Posts the access token to shop/url through NetUtils. The handler type is the general loopj
 * interface, so any loopj response handler can receive the answer, not only a JSON one.
 */
package com.lanririo.guimi.processor.impl;

import android.content.Context;

import com.lanririo.guimi.util.net.NetUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/** The server's shop API. */
public class ShopProcessor {

    private final Context context;

    public ShopProcessor(Context context) {
        this.context = context;
    }

    /** The address of the app's shop page. */
    public void requestShopUrl(ResponseHandlerInterface handler, String token) {
        NetUtils.post(context, "shop/url", new RequestParams("access_token", token), handler);
    }
}
