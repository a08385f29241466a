/*
 * Wraps one static AsyncHttpClient for form posts to the app server, for cancelling requests by
 * context, and for a coarse network-type check. Requests are tagged with the context that posted
 * them, which is how cancelRequests finds them.
 */
package com.lanririo.guimi.util.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanririo.guimi.util.Define;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/** The HTTP client that the processors share. */
public class NetUtils {

    /**
     * A single client for the process, so its thread pool and settings are shared by all posts.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient();

    /** Posts a form to one of the server's APIs; the answer reaches the handler on its thread. */
    public static void post(Context context, String api, RequestParams params, ResponseHandlerInterface handler) {
        // The api is appended directly to SERVER_URL, so it takes no leading slash.
        client.post(context, Define.SERVER_URL + api, params, handler);
    }

    /** Drops the requests a context posted that are still running. */
    public static void cancelRequests(Context context, boolean mayInterruptIfRunning) {
        client.cancelRequests(context, mayInterruptIfRunning);
    }

    /** The network the phone is on: 0 none, 1 Wi-Fi, 2 another (mobile). */
    public static int getNetworkType(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any connected type other than Wi-Fi, Ethernet included, reports 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }
}
