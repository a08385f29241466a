/*
 * Pauses Robolectric's choreographer, then advances the main looper's clock 16 ms at a time, one
 * frame per step, until a condition holds. pause must come before the screen starts animating,
 * since idleUntil relies on frames arriving only as the clock moves.
 */
package com.lanririo.guimi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * For screens whose animations restart themselves (the radar's pulse and stars): the host's
 * choreographer is paused, so frames, layouts and the messages queued behind them come only as
 * the main looper's clock moves on, a frame at a time.
 */
public final class Frames {

    private Frames() {
    }

    public static void pause() {
        ShadowChoreographer.setPaused(true);
    }

    /** Runs frames until the condition holds (at least one). */
    public static void idleUntil(BooleanSupplier condition) {
        // A wall-clock limit of 10 seconds; the looper's clock moves separately, 16 ms per pass.
        long end = System.currentTimeMillis() + 10_000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Lets other threads deliver their answers between frames.
            Thread.yield();
        } while (!condition.getAsBoolean());
    }
}
