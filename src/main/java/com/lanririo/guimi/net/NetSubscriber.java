/*
 * A caller subclasses this with its outcomes and hands handlerFor's result to the HTTP client.
 * That handler turns the body into the model with Gson and routes it to onSuccess, the
 * code-and-message failure, or the Throwable failure.
 */
package com.lanririo.guimi.net;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/** Receives one server answer, parsed into its model, on the main thread. */
public abstract class NetSubscriber<T extends BaseInfoModel> {

    public NetSubscriber(boolean showLoading) {
    }

    public abstract void onSuccess(T data);

    /** The server refused the request, with its message. */
    public abstract void onFailed(String msg);

    /** No usable answer arrived. */
    public abstract void onFailed(Throwable e);

    /** The server refused the request with its error code; by default only its message counts. */
    public void onFailed(int errorCode, String msg) {
        onFailed(msg);
    }

    /** The HTTP handler that parses an answer into {@code type} and reports it here. */
    public ResponseHandlerInterface handlerFor(final Class<T> type) {
        return new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                T data;
                try {
                    // A body that isn't valid JSON for the model ends as onFailed(Throwable), like
                    // a transport failure.
                    data = new Gson().fromJson(responseString, type);
                } catch (JsonParseException e) {
                    onFailed(e);
                    return;
                }
                // ret 0 goes to onSuccess; any other, e.g. ret 1, goes to the code-and-message
                // overload, which subclasses may override to act on the code.
                if (data.getRet() == 0) {
                    NetSubscriber.this.onSuccess(data);
                } else {
                    onFailed(data.getRet(), data.getMsg());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // HTTP error statuses and network failures arrive here with their cause, whatever
                // the body held.
                onFailed(throwable);
            }
        };
    }
}
