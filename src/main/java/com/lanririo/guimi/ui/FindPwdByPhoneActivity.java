/*
 * Shows the find-password layout under a back-button title bar; the screen does nothing else.
 */
package com.lanririo.guimi.ui;

import android.os.Bundle;

import com.lanririo.guimi.R;

/** Tells the user how to get a forgotten password back. */
public class FindPwdByPhoneActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd);
        showBackTitle(getString(R.string.find_password));
    }
}
