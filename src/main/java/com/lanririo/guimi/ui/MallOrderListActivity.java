/*
 * Shows the mall order list for one status, with the title taken from the mall_order_status string
 * array at the status index.
 */
package com.lanririo.guimi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanririo.guimi.R;

/** The user's mall orders of one status: 0 all, 1 waiting payment, 2 shipping, 3 receipt. */
public class MallOrderListActivity extends BaseActionBarActivity {

    public static Intent buildIntent(Context context, int status) {
        return new Intent(context, MallOrderListActivity.class).putExtra("status", status);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);
        // The status extra indexes the string array directly and defaults to 0, so buildIntent
        // must pass a value inside the array.
        showBackTitle(getResources().getStringArray(R.array.mall_order_status)[getIntent().getIntExtra("status", 0)]);
    }
}
