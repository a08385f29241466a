/*
 * Shows the emoji layout under a back-button title bar titled with the emoji string.
 */
package com.lanririo.guimi.ui;

import android.os.Bundle;

import com.lanririo.guimi.R;

/** The emoji screen that the service centre's right button opens. */
public class EmojiAddActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emoji_add);
        showBackTitle(getString(R.string.emoji));
    }
}
