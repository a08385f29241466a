/*
 * Lists nearby Bluetooth LE devices as the legacy scan callback reports them, and hands the tapped
 * one to the local controller's connect. onCreate asks for the scan permissions or, when they are
 * held, for Bluetooth to be turned on. onResume and onPause then start and stop scanning, so a
 * scan runs only while the screen is in front and both conditions hold. devices and the adapter's
 * rows are added in the same order, so a row's position indexes its device.
 */
package com.lanririo.guimi.ui;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanririo.guimi.R;
import com.lanririo.guimi.bluetooth.BluetoothContext;

import java.util.ArrayList;
import java.util.List;

/** Finds the toys nearby (Bluetooth LE) and connects the one tapped. */
public class DeviceScanActivity extends BaseActionBarActivity {

    /**
     * Android 12 (API 31) put scanning behind BLUETOOTH_SCAN and BLUETOOTH_CONNECT; earlier
     * versions need fine location to scan.
     */
    private static final String[] PERMISSIONS = Build.VERSION.SDK_INT >= 31
            ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
            : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};

    private final List<BluetoothDevice> devices = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Results arrive off the main thread, so they are moved onto it before the list and adapter
     * change; unnamed devices and repeats are dropped.
     */
    private final BluetoothAdapter.LeScanCallback scanCallback = (device, rssi, scanRecord) -> runOnUiThread(() -> {
        if (device.getName() != null && !devices.contains(device)) {
            devices.add(device);
            adapter.add(device.getName() + "\n" + device.getAddress());
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toy_list);
        getTitleBar().display(2);
        getTitleBar().getTitleText().setText(getString(R.string.device_scan));
        getTitleBar().getLeftButton().setOnClickListener(v -> finish());
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.toy_list);
        TextView empty = (TextView) findViewById(R.id.toy_list_empty);
        empty.setText(R.string.device_scanning);
        list.setEmptyView(empty);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Scanning is stopped first, so it does not keep running alongside the connection
            // attempt.
            bluetoothAdapter.stopLeScan(scanCallback);
            BluetoothContext.getInstance().getLocalController().connect(devices.get(position));
            finish();
        });
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!hasPermissions()) {
            // No scan starts here; once the dialog closes, onResume runs again and starts the scan
            // if the permissions were granted.
            ActivityCompat.requestPermissions(this, PERMISSIONS, 0);
        } else if (!bluetoothAdapter.isEnabled()) {
            startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        }
    }

    private boolean hasPermissions() {
        for (String permission : PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Scans while shown, once the permissions are granted and Bluetooth is on. */
    @Override
    protected void onResume() {
        super.onResume();
        if (hasPermissions() && bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.startLeScan(scanCallback);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Checked again so that stopLeScan is only called when onResume could have started a scan.
        if (hasPermissions() && bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.stopLeScan(scanCallback);
        }
    }
}
