/*
 * Shows the buy-center layout under the recharge-center title and never calls setResult, so the
 * calling screen always gets RESULT_CANCELED.
 */
package com.lanririo.guimi.ui;

import android.os.Bundle;

import com.lanririo.guimi.R;

/**
 * Stand-in for the recharge screen: the payment it fronts can't be had, so it offers nothing to
 * pay with and closes unpaid (RESULT_CANCELED, the default result). Extra "source": the screen
 * that sent the user.
 */
public class RechargeCenterActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the buy-center layout for this screen.
        setContentView(R.layout.activity_buy_center);
        showBackTitle(getString(R.string.recharge_center));
    }
}
