/*
 * start and stop work in pairs. start registers the shared cache as the accelerometer's listener
 * at game rate, unpauses it and begins a main-thread loop that sends one queued packet per 100 ms.
 * stop undoes all three.
 */
package com.lanririo.guimi.media;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.remote.model.CrlPacket;

/** In sensor mode, listens to the phone's accelerometer and writes its packets to the toy, one each 100 ms. */
public class SenorPacketConsumer implements Runnable {

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A plain field guarding against a second registration or loop, so start and stop belong on
     * one thread.
     */
    private boolean running;

    public void start(Context context) {
        if (!running) {
            running = true;
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            sensorManager.registerListener(SenorPacketCache.getInstance(),
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
            // Unpausing also clears the queue, so the loop starts empty.
            SenorPacketCache.getInstance().setPaused(false);
            handler.post(this);
        }
    }

    public void stop(Context context) {
        if (running) {
            running = false;
            ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(SenorPacketCache.getInstance());
            // Pausing also discards what was left unsent.
            SenorPacketCache.getInstance().setPaused(true);
            handler.removeCallbacks(this);
        }
    }

    @Override
    public void run() {
        CrlPacket packet = SenorPacketCache.getInstance().getPackets().poll();
        if (packet != null) {
            BluetoothContext.getInstance().sendPacket(packet);
        }
        handler.postDelayed(this, 100);
    }
}
