/*
 * Image view that stays hidden until getAds loads an ad image for the given type from
 * AccountProcessor. It becomes visible only when the response has ret 0 and a result object.
 */
package com.lanririo.guimi.ui.sm.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.processor.impl.AccountProcessor;
import com.lanririo.guimi.ui.widget.XAADraweeView;
import com.lanririo.guimi.util.net.NativeJsonHttpResponseHandler;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/** An ad banner: the server's image for an ad type, shown once it has one. */
public class SmAdView extends XAADraweeView {

    public SmAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Hidden from construction, so an ad that never arrives takes no space.
        setVisibility(GONE);
    }

    public void getAds(int type) {
        new AccountProcessor(getContext()).getActivityImage(new NativeJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject result = response.optJSONObject("result");
                // A missing ret reads as -1 and fails the test, as does a missing result; in
                // either case the view stays hidden.
                if (response.optInt("ret", -1) == 0 && result != null) {
                    setImageURI(Uri.parse(result.optString("image_url")));
                    setVisibility(VISIBLE);
                }
            }
        }, AccountHandler.getInstance().getAccessToken(), type);
    }
}
