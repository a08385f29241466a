/*
 * Forwards the call screen's lifecycle and camera frames to the tracker. Create and resume start
 * it, pause and destroy stop it, so it runs from each start to the next stop. The level set
 * through the panel's listener reaches the tracker first, then the caller.
 */
package com.lanririo.guimi.media;

import android.app.Activity;
import android.content.Context;

import com.kiwi.tracker.KwTracker;

import java.nio.ByteBuffer;

/**
 * The face-beauty engine for a video call's camera frames, following the call screen's life: it
 * works while the screen is shown, and the beauty panel sets its level.
 */
public class KwTrackerWrapper {

    /** What the beauty panel reports. */
    public interface UIEventListener {
        void onBeautyLevelChanged(int level);
    }

    private final KwTracker tracker = new KwTracker();

    /** {@code frameType} 1: the camera's NV21 preview frames. */
    public KwTrackerWrapper(Context context, int frameType) {
    }

    public void onCreate(Activity activity) {
        tracker.start();
    }

    public void onResume(Activity activity) {
        tracker.start();
    }

    public void onPause(Activity activity) {
        tracker.stop();
    }

    public void onDestroy(Activity activity) {
        tracker.stop();
    }

    /**
     * Hands the frame buffer and its size to the tracker; frames belong here while the screen is
     * between resume and pause.
     */
    public void renderYuvFrame(ByteBuffer frame, int width, int height, int rotation) {
        tracker.process(frame, width, height);
    }

    /** The panel's listener: it sets the engine, then tells {@code listener}, if any. */
    public UIEventListener initUIEventListener(final UIEventListener listener) {
        // The returned listener is the one the panel should hold; the caller's own listener is
        // optional and hears the level after the engine.
        return level -> {
            tracker.setBeautyLevel(level);
            if (listener != null) {
                listener.onBeautyLevelChanged(level);
            }
        };
    }
}
