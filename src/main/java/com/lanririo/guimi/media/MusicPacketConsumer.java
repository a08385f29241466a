/*
 * Drains the shared music queue on the main thread. Each run sends at most one packet and
 * schedules itself again, so the loop lasts until stop.
 */
package com.lanririo.guimi.media;

import android.os.Handler;
import android.os.Looper;

import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.remote.model.CrlPacket;

/** While the music plays, writes the waiting music packets to the toy, one each 100 ms. */
public class MusicPacketConsumer implements Runnable {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void start() {
        // Removing first keeps a second start from running two loops at once.
        handler.removeCallbacks(this);
        handler.post(this);
    }

    public void stop() {
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        CrlPacket packet = MusicPacketCache.getInstance().getPackets().poll();
        if (packet != null) {
            BluetoothContext.getInstance().sendPacket(packet);
        }
        handler.postDelayed(this, 100);
    }
}
