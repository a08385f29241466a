/*
 * Starts the app: onCreate publishes this object as the static instance, then initialises Fresco,
 * ARouter and the chat layer in that order. The getters read back the toy that was connected last.
 */
package com.lanririo.guimi;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.lanririo.guimi.huanxin.HXHelper;
import com.lanririo.guimi.util.BluetoothUtils;
import com.lanririo.guimi.util.PrefUtils;

public class GuimiApplication extends Application {

    private static GuimiApplication instance;

    public static GuimiApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line, and BluetoothContext.getInstance builds its
        // context from it.
        instance = this;
        Fresco.initialize(this);
        ARouter.init(this);
        HXHelper.init(this);
    }

    /** The toy connected last (the Bluetooth layer remembers it): its name, address and model. */
    public String getLastConnectedDeviceName() {
        // null until LocalBluetoothController.onConnected first stores these keys.
        return PrefUtils.getString("last_connect_device_name", null);
    }

    public String getLastConnectedDeviceMac() {
        return PrefUtils.getString("last_connect_device_mac", null);
    }

    public int getLastConnectedDeviceType() {
        return BluetoothUtils.getDeviceModel();
    }
}
