/*
 * Plays the toy over Robolectric's Bluetooth shadows. The constructor makes a named device with
 * scan and connect granted. connect has the app's local controller open a GATT link to it, and
 * accept answers that link with the toy's service and a connected state. written reads back what
 * the app last wrote, so accept, directly or through connect, must come first.
 */
package com.lanririo.guimi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;

import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.bluetooth.LocalBluetoothController;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** The toy in the tests: a Bluetooth LE device played by the host's shadows, with the toy's service. */
public final class Toy {

    public final BluetoothDevice device;
    public BluetoothGatt gatt;

    public Toy(String name, String mac) {
        // Granted first, so the app's scan and connect calls are allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        device = ShadowBluetoothDevice.newInstance(mac);
        shadowOf(device).setName(name);
    }

    /** Connects it as the scan screen does and brings the link up. */
    public Toy connect() {
        BluetoothContext.getInstance().getLocalController().connect(device);
        return accept();
    }

    /** The toy takes the app's connection: its service is found and the link is up. */
    public Toy accept() {
        // Takes the newest GATT the app opened on this device, so after a reconnect the toy
        // answers the current link. If none was opened, the index is -1 and the call throws.
        gatt = shadowOf(device).getBluetoothGatts().get(shadowOf(device).getBluetoothGatts().size() - 1);
        BluetoothGattService service = new BluetoothGattService(LocalBluetoothController.SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // Only a writable command characteristic is offered.
        service.addCharacteristic(new BluetoothGattCharacteristic(LocalBluetoothController.COMMAND_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(device.getAddress());
        // Runs the callbacks the connection posted, so the app has seen the service and the link
        // before this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /** The last command written to the toy: {mode code, strength}. */
    public byte[] written() {
        // Reads from the gatt that accept set, so calling this before accept has no link to read.
        return shadowOf(gatt).getLatestWrittenBytes();
    }
}
