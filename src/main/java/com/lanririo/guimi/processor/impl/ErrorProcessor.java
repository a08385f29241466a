/*
 * Picks the text a presenter shows on failure: the server's msg when there is one, otherwise a
 * fixed string resource.
 */
package com.lanririo.guimi.processor.impl;

import android.content.Context;
import android.text.TextUtils;

import com.lanririo.guimi.R;

import org.json.JSONObject;

/** Turns a server error answer or a failed request into a message for the user. */
public class ErrorProcessor {

    public static String getErrorMessage(Context context, JSONObject response) {
        // A null response, an absent msg and an empty msg all fall back to error_server. For
        // example, {"msg":""} gives error_server, while {"msg":"busy"} gives "busy".
        String msg = response == null ? null : response.optString("msg", null);
        return TextUtils.isEmpty(msg) ? context.getString(R.string.error_server) : msg;
    }

    public static String getFailureMessage(Context context, int statusCode, Throwable throwable, JSONObject response) {
        // Only an error body with a msg key is read for text, so a timeout with no body gives
        // error_network.
        if (response != null && response.has("msg")) {
            return getErrorMessage(context, response);
        }
        return context.getString(R.string.error_network);
    }
}
