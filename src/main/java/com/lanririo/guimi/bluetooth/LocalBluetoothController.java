/*
 * Manages one GATT link to the toy. connect closes any old link, records the device and asks for a
 * direct connection, and the callbacks, moved to the main thread, discover services and look up
 * the command characteristic. Finding it marks the toy connected, stores its name and address for
 * GuimiApplication, updates the user's status and announces the link. Losing the link, or not
 * finding the characteristic, resets the state and announces the loss. The connect state is 4
 * before any link and after one ends, 2 while connecting, and 1 only once the characteristic is
 * found.
 */
package com.lanririo.guimi.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.event.BlutoothDeviceModelEvent;
import com.lanririo.guimi.remote.model.CrlPacket;
import com.lanririo.guimi.util.PacketChangeUtils;
import com.lanririo.guimi.util.PrefUtils;
import com.lanririo.guimi.vo.DeviceInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.UUID;

/**
 * The toy connected to this phone over Bluetooth LE. Commands are written to one characteristic
 * of the toy's service. Connecting and losing the toy are told by the BLE_CONNECT and
 * BLE_DISCONNECT broadcasts.
 */
public class LocalBluetoothController {

    /** The toy's service and its command characteristic. The code does not name them; these are our own. */
    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID COMMAND_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final DeviceInfo deviceInfo = new DeviceInfo();
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic command;

    LocalBluetoothController(Context context) {
        this.context = context;
        deviceInfo.setConnectState(4);
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public boolean isConnected() {
        return deviceInfo.getConnectState() == 1;
    }

    public void connect(BluetoothDevice device) {
        // Closing the old link first keeps only one link open. The old link's callbacks then fail
        // the g != gatt check, and BLE_DISCONNECT goes out for it before the new attempt.
        disconnect();
        deviceInfo.setName(device.getName());
        deviceInfo.setMacAddress(device.getAddress());
        deviceInfo.setConnectState(2);
        // autoConnect false asks for a direct attempt; the callbacks arrive on a Binder thread,
        // hence the posts in gattCallback.
        gatt = device.connectGatt(context, false, gattCallback);
    }

    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            // Nulled before onDisconnected, so a later STATE_DISCONNECTED callback for this link
            // fails the g != gatt check and is not reported twice.
            gatt = null;
            onDisconnected();
        }
    }

    public void writeCode(byte[] code) {
        // command is set only by onConnected, so writes made while the state is 2 are dropped, not
        // queued.
        if (gatt != null && command != null) {
            command.setValue(code);
            gatt.writeCharacteristic(command);
        }
    }

    public void sendPacket(CrlPacket packet) {
        writeCode(PacketChangeUtils.toBluetoothCode(packet));
    }

    private void onConnected(BluetoothGattCharacteristic command) {
        this.command = command;
        deviceInfo.setConnectState(1);
        PrefUtils.putString("last_connect_device_name", deviceInfo.getName());
        PrefUtils.putString("last_connect_device_mac", deviceInfo.getMacAddress());
        if (AccountHandler.getInstance().getLoginUser() != null) { // none once signed out
            AccountHandler.getInstance().getLoginUser().setUserStatus(3);
        }
        // Sent after the state becomes 1, so receivers already see isConnected() true.
        context.sendBroadcast(new Intent("com.lanririo.guimi.action.BLE_CONNECT"));
        EventBus.getDefault().post(new BlutoothDeviceModelEvent());
    }

    private void onDisconnected() {
        command = null;
        deviceInfo.setConnectState(4);
        if (AccountHandler.getInstance().getLoginUser() != null) { // none once signed out
            AccountHandler.getInstance().getLoginUser().setUserStatus(2);
        }
        context.sendBroadcast(new Intent("com.lanririo.guimi.action.BLE_DISCONNECT"));
    }

    /** Runs the toy's answers on the main thread, and only for the link in use. */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, int status, final int newState) {
            mainHandler.post(() -> {
                if (g != gatt) {
                    return;
                }
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // Linked but not yet usable: the state stays 2 until onServicesDiscovered
                    // finds the characteristic.
                    g.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    g.close();
                    gatt = null;
                    onDisconnected();
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, int status) {
            mainHandler.post(() -> {
                if (g != gatt) {
                    return;
                }
                BluetoothGattService service = g.getService(SERVICE_UUID);
                // A device without the toy's service or characteristic is dropped, which also
                // sends BLE_DISCONNECT.
                if (service == null || service.getCharacteristic(COMMAND_UUID) == null) {
                    disconnect();
                } else {
                    onConnected(service.getCharacteristic(COMMAND_UUID));
                }
            });
        }
    };
}
