/*
 * Keeps a sliding window of timed gesture values; each new value may write the window's mean to
 * the toy over Bluetooth.
 */
package com.lanririo.guimi.media;

import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.remote.model.CrlPacket;

import java.util.ArrayDeque;

/**
 * Touch mode's data: the gesture values (0-255) of the last half second. Their mean is the touch
 * strength, written to the toy at most every 100 ms; the gesture's end (type 4) stops it.
 */
public class GameDataSample {

    /**
     * Each entry is {value, time in ms}, oldest first.
     */
    private final ArrayDeque<long[]> samples = new ArrayDeque<>();
    /**
     * Starting at -1000 makes a first sample at time 0 or later send at once.
     */
    private long lastSendTime = -1000;

    public void addSample(int type, int value, long time) {
        if (type == 4) {
            samples.clear();
        } else {
            samples.add(new long[]{value, time});
            // Drops samples more than 500 ms older than the newest: at 600 the one at 0 goes, the
            // one at 100 stays.
            while (time - samples.getFirst()[1] > 500) {
                samples.removeFirst();
            }
        }
        // The end is sent despite the 100 ms throttle, and with the window cleared its strength is
        // 0.
        if (type == 4 || time - lastSendTime >= 100) {
            lastSendTime = time;
            // Scales 0-255 to 0-100: a mean of 255 gives 100, a mean of 128 gives 50.
            BluetoothContext.getInstance().sendPacket(new CrlPacket(CrlPacket.Model.aiai_touch, getSampleValue() * 100 / 255));
        }
    }

    public int getSampleValue() {
        long sum = 0;
        for (long[] sample : samples) {
            sum += sample[0];
        }
        return samples.isEmpty() ? 0 : (int) (sum / samples.size());
    }
}
