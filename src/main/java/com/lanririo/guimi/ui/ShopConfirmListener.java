/*
 * Dialog listener whose confirm opens the shop through the activity field, which must be set
 * first; cancel does nothing.
 */
package com.lanririo.guimi.ui;

import com.lanririo.guimi.ui.widget.ComDialog;

class ShopConfirmListener implements ComDialog.OnCommonDialogClickListener {
    RadarActivity activity;

    ShopConfirmListener() {
    }

    @Override
    public void onCancelClick() {
    }

    @Override
    public void onConfirmClick() {
        activity.enterShopActivity();
    }
}
