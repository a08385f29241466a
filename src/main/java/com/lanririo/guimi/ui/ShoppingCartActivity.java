/*
 * Shows the mall shopping cart page under its title; buildIntent is the way to open it.
 */
package com.lanririo.guimi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanririo.guimi.R;

/** The mall's shopping cart. */
public class ShoppingCartActivity extends BaseActionBarActivity {

    /**
     * Takes no extras.
     */
    public static Intent buildIntent(Context context) {
        return new Intent(context, ShoppingCartActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);
        showBackTitle(getString(R.string.shopping_cart));
    }
}
