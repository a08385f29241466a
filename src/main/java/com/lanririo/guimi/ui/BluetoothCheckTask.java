/*
 * Timer task polling the local Bluetooth controller: while disconnected, the first tick shows the
 * activity's connect dialog on the UI thread; a later or connected tick cancels the timer.
 */
package com.lanririo.guimi.ui;

import com.lanririo.guimi.bluetooth.BluetoothContext;

import java.util.TimerTask;

class BluetoothCheckTask extends TimerTask {

	ChatActivity activity;

	@Override
	public void run() {
		if (!BluetoothContext.getInstance().getLocalController().isConnected()) {
			if (activity.tickCount < 1) {
				if (!activity.bluetoothDialog.isShowing()) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							activity.bluetoothDialog.show();
						}
					});
				}
				activity.tickCount++;
			} else {
				activity.destoryTimer();
			}
		} else {
			activity.destoryTimer();
		}
	}
}
