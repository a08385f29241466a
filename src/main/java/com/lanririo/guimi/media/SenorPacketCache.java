/*
 * Serves as both the accelerometer's listener and the queue that the sensor consumer drains. It
 * starts paused, so readings are ignored until the consumer unpauses it.
 */
package com.lanririo.guimi.media;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.lanririo.guimi.remote.model.CrlPacket;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The phone's motion in sensor mode: each accelerometer reading becomes an aiai_senor packet,
 * its strength the acceleration beyond gravity (10 per m/s², at most 100). Paused, it takes none.
 */
public class SenorPacketCache implements SensorEventListener {

    private static final SenorPacketCache INSTANCE = new SenorPacketCache();

    private final Queue<CrlPacket> packets = new ConcurrentLinkedQueue<>();
    private volatile boolean paused = true;

    public static SenorPacketCache getInstance() {
        return INSTANCE;
    }

    public Queue<CrlPacket> getPackets() {
        return packets;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        // Both pausing and resuming drop queued packets, so a restart begins without old motion.
        packets.clear();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] v = event.values;
        // E.g. a reading 5 m/s² longer than gravity gives strength 50; standing still gives about
        // 0; free fall (length 0) gives 98, since the difference is taken absolute.
        double beyondGravity = Math.abs(Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]) - SensorManager.GRAVITY_EARTH);
        if (!paused) {
            packets.offer(new CrlPacket(CrlPacket.Model.aiai_senor, (int) Math.min(100, beyondGravity * 10)));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
