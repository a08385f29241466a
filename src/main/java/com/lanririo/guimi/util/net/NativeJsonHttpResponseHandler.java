/*
 * Extends the JSON response handler of AsyncHttpClient with answer caching in PrefUtils. The
 * library calls onStart before the request goes out; with an ApiCache whose isCache is set, the
 * stored answer is parsed and passed to onPostCache. onSuccess then stores the new answer if its
 * ret is 0. Text failures are rerouted to the JSON onFailure, so subclasses override onPostCache,
 * onSuccess and that onFailure.
 */
package com.lanririo.guimi.util.net;

import android.content.Context;

import com.lanririo.guimi.util.PrefUtils;
import com.lanririo.guimi.vo.ApiCache;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * The app's JSON response handler: an answer that is not JSON fails like any other failure. With
 * an {@link ApiCache} that asks for it, the last good answer of its type is kept and handed to
 * {@link #onPostCache} when the next request starts, before that request's own answer.
 */
public class NativeJsonHttpResponseHandler extends JsonHttpResponseHandler {

    protected Context context;
    private ApiCache apiCache;

    public NativeJsonHttpResponseHandler() {
    }

    public NativeJsonHttpResponseHandler(Context context) {
        this.context = context;
    }

    public NativeJsonHttpResponseHandler(ApiCache apiCache) {
        this.apiCache = apiCache;
    }

    /**
     * Handlers with the same cacheType share one entry: type 5 reads and writes api_cache_5.
     */
    private String cacheKey() {
        return "api_cache_" + apiCache.cacheType;
    }

    @Override
    public void onStart() {
        // Without an ApiCache, or with isCache false, nothing is read.
        String cached = apiCache != null && apiCache.isCache ? PrefUtils.getString(cacheKey(), null) : null;
        if (cached != null) {
            try {
                onPostCache(new JSONObject(cached));
            } catch (JSONException e) {
                throw new IllegalStateException(e); // onSuccess stored it from a JSONObject
            }
        }
    }

    /** The cached copy of the last good answer of this handler's cache type. */
    public void onPostCache(JSONObject response) {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        // An answer without ret reads as -1 and is not stored; a subclass that overrides onSuccess
        // must call super for the caching to happen.
        if (apiCache != null && apiCache.isCache && response.optInt("ret", -1) == 0) {
            PrefUtils.putString(cacheKey(), response.toString());
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // Passes a null JSON body, so subclasses handle every failure in the JSONObject overload.
        onFailure(statusCode, headers, throwable, (JSONObject) null);
    }
}
