package com.kiwi.tracker;

import java.nio.ByteBuffer;

/**
 * Stand-in for the Kiwi face-beauty engine, which can't be had: it works on the camera's frames
 * (NV21: the luma plane first) in place, while started and not paused. Its effect is the beauty
 * level, 0 (off) to 100, which brightens the picture: each luma value moves level/200 of the way
 * toward white.
 */
public class KwTracker {

    private static boolean ready;

    private volatile boolean running;
    private volatile int beautyLevel;

    /** Makes the engine ready, once per process. */
    public static synchronized void init() {
        ready = true;
    }

    public void start() {
        synchronized (KwTracker.class) {
            running = ready;
        }
    }

    public void stop() {
        running = false;
    }

    public void setBeautyLevel(int level) {
        beautyLevel = Math.max(0, Math.min(100, level));
    }

    public void process(ByteBuffer frame, int width, int height) {
        int level = beautyLevel;
        if (!running || level == 0) {
            return;
        }
        int end = Math.min(width * height, frame.limit());
        for (int i = 0; i < end; i++) {
            int y = frame.get(i) & 0xff;
            frame.put(i, (byte) (y + (255 - y) * level / 200));
        }
    }
}
