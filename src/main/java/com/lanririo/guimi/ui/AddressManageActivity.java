/*
 * Shows the generic page layout under a back-button title bar titled with the address-management
 * string.
 */
package com.lanririo.guimi.ui;

import android.os.Bundle;

import com.lanririo.guimi.R;

/** The user's delivery addresses. */
public class AddressManageActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);
        showBackTitle(getString(R.string.address_manage));
    }
}
