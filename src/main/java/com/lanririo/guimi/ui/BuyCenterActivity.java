/*
 * Only sets its layout and a back-button title; leaving through that button returns to the caller
 * with no data.
 */
package com.lanririo.guimi.ui;

import android.os.Bundle;

import com.lanririo.guimi.R;

/**
 * Stand-in for the VIP purchase screen: the billing it fronts can't be had, so it offers nothing
 * to buy and closes unpaid (RESULT_CANCELED, the default result).
 */
public class BuyCenterActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_center);
        showBackTitle(getString(R.string.buy_center));
    }
}
