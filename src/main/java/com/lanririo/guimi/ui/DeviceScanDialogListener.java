/*
 * Button listener for the connect-device dialog built in startBluetoothCheck: confirm opens
 * DeviceScanActivity, and both buttons dismiss the activity's bluetoothDialog.
 */
package com.lanririo.guimi.ui;

import android.content.Intent;

import com.lanririo.guimi.ui.widget.ComDialog;

class DeviceScanDialogListener implements ComDialog.OnCommonDialogClickListener {

	ChatActivity activity;

	@Override
	public void onCancelClick() {
		activity.bluetoothDialog.dismiss();
	}

	@Override
	public void onConfirmClick() {
		Intent intent = new Intent();
		intent.setClass(activity, DeviceScanActivity.class);
		activity.startActivity(intent);
		activity.bluetoothDialog.dismiss();
	}
}
