/*
 * Base of the presenters. Each one owns an AccountProcessor built on its context, and its requests
 * report back through a ResultHandler. ResultHandler is an inner class, so it reads whatever view
 * the presenter holds at the moment the answer arrives. destroy clears that view, so answers that
 * come back after the screen is gone are dropped instead of delivered. A subclass only implements
 * onResult, which receives the unwrapped result object.
 */
package com.lanririo.guimi.presenter;

import android.content.Context;

import com.lanririo.guimi.processor.impl.AccountProcessor;
import com.lanririo.guimi.processor.impl.ErrorProcessor;
import com.lanririo.guimi.util.net.NativeJsonHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/** A presenter that sends its screen's requests and reports the answers while the screen lives. */
abstract class BasePresenter<V extends IView> {

    protected final Context context;
    protected final AccountProcessor processor;
    /**
     * Not final because destroy sets it to null; every callback checks it before use.
     */
    protected V view;

    BasePresenter(Context context, V view) {
        this.context = context;
        this.view = view;
        this.processor = new AccountProcessor(context);
    }

    public void destroy() {
        view = null;
    }

    /** Hands an answer with {@code ret} 0 to {@link #onResult}; anything else fails the request. */
    abstract class ResultHandler extends NativeJsonHttpResponseHandler {

        ResultHandler() {
            super(BasePresenter.this.context);
        }

        protected abstract void onResult(JSONObject result) throws JSONException;

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            if (view == null) {
                return;
            }
            if (response.optInt("ret", -1) != 0) {
                view.requestFail(ErrorProcessor.getErrorMessage(context, response));
                return;
            }
            try {
                onResult(response.getJSONObject("result"));
            } catch (JSONException e) {
                view.requestFail(ErrorProcessor.getErrorMessage(context, null));
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            if (view != null) {
                view.requestFail(ErrorProcessor.getFailureMessage(context, statusCode, throwable, errorResponse));
            }
        }
    }
}
