/*
 * buildSimpleIntent packs a title and a URL as extras; onCreate shows the title in the bar and
 * loads the URL into the layout's WebView.
 */
package com.lanririo.guimi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.lanririo.guimi.R;

/** A web page under a title. */
public class H5Activity extends BaseActionBarActivity {

    public static Intent buildSimpleIntent(Context context, String title, String url) {
        return new Intent(context, H5Activity.class).putExtra("title", title).putExtra("url", url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_web);
        // A missing title extra leaves the bar's title empty.
        showBackTitle(getIntent().getStringExtra("title"));
        ((WebView) findViewById(R.id.web_view)).loadUrl(getIntent().getStringExtra("url"));
    }
}
