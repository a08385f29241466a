package com.lanririo.guimi.util.net;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/** The app's JSON response handler: an answer that is not JSON fails like any other failure. */
public class NativeJsonHttpResponseHandler extends JsonHttpResponseHandler {

    protected Context context;

    public NativeJsonHttpResponseHandler() {
    }

    public NativeJsonHttpResponseHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        onFailure(statusCode, headers, throwable, (JSONObject) null);
    }
}
