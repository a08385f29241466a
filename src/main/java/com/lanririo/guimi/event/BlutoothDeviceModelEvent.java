package com.lanririo.guimi.event;

/** A toy is connected, so its model (BluetoothUtils.getDeviceModel) is known. */
public class BlutoothDeviceModelEvent {
}
