/*
 * One shared queue between whatever produces music packets and the consumer that sends them. The
 * concurrent queue and volatile flag let producer and consumer run on different threads.
 */
package com.lanririo.guimi.media;

import com.lanririo.guimi.remote.model.CrlPacket;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/** The music packets waiting to be written to the toy; paused, it takes none. */
public class MusicPacketCache {

    private static final MusicPacketCache INSTANCE = new MusicPacketCache();

    private final Queue<CrlPacket> packets = new ConcurrentLinkedQueue<>();
    private volatile boolean paused;

    public static MusicPacketCache getInstance() {
        return INSTANCE;
    }

    public Queue<CrlPacket> getPackets() {
        return packets;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * While paused, new packets are dropped, but those already queued stay.
     */
    public void add(CrlPacket packet) {
        if (!paused) {
            packets.offer(packet);
        }
    }
}
