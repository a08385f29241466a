/*
 * Replaces GifDrawable under Robolectric. The constructors record only the resource id and open no
 * decoder, start, stop and pause set one flag, and drawing, bounds, alpha and colour filters do
 * nothing. Tests read the public fields to see what the app asked of the GIF.
 */
package com.lanririo.guimi;

import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import pl.droidsonroids.gif.GifDrawable;

/**
 * The host's GifDrawable: the library decodes and draws with its native code, which does not load
 * off Android. This one keeps what the app sets: the GIF, the speed, whether it runs. (Use it with
 * {@link Decoder} and the library's package instrumented.)
 */
@Implements(value = GifDrawable.class, isInAndroidSdk = false)
public class ShadowGifDrawable {

    /**
     * Set only by the resource constructor, so it stays 0 for a drawable built from a decoder.
     */
    public int resId;
    /**
     * Stays 1 until the app calls setSpeed.
     */
    public float speed = 1;
    public boolean running;
    /**
     * Set by recycle and never cleared.
     */
    public boolean recycled;

    /** The library's native decoder: nothing to open. */
    @Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
    public static class Decoder {
        /**
         * Empty, so building the handle reads nothing from the asset descriptor.
         */
        @Implementation
        protected void __constructor__(AssetFileDescriptor afd) {
        }
    }

    @Implementation
    protected void __constructor__(Resources res, int id) {
        resId = id;
    }

    /**
     * The decoder-based constructor likewise keeps none of its arguments.
     */
    @Implementation
    protected void __constructor__(@ClassName("pl.droidsonroids.gif.GifInfoHandle") Object decoder,
                                   GifDrawable oldDrawable, ScheduledThreadPoolExecutor executor, boolean renderOnDraw) {
    }

    @Implementation
    public void start() {
        running = true;
    }

    @Implementation
    public void stop() {
        running = false;
    }

    /**
     * Pause clears the flag exactly as stop does, so isRunning cannot tell the two apart.
     */
    @Implementation
    public void pause() {
        running = false;
    }

    @Implementation
    public boolean isRunning() {
        return running;
    }

    @Implementation
    public void setSpeed(float factor) {
        speed = factor;
    }

    @Implementation
    public void recycle() {
        recycled = true;
    }

    @Implementation
    public boolean setVisible(boolean visible, boolean restart) {
        // Always false: no change of visibility is reported, and restart is ignored.
        return false;
    }

    /**
     * A fixed 32 by 32 size gives views that wrap the drawable a nonzero measure.
     */
    @Implementation
    public int getIntrinsicWidth() {
        return 32;
    }

    @Implementation
    public int getIntrinsicHeight() {
        return 32;
    }

    @Implementation
    protected void onBoundsChange(Rect bounds) {
    }

    @Implementation
    public void draw(Canvas canvas) {
    }

    @Implementation
    public int getOpacity() {
        // Reported as translucent whatever GIF was given.
        return PixelFormat.TRANSLUCENT;
    }

    @Implementation
    public void setAlpha(int alpha) {
    }

    @Implementation
    public void setColorFilter(ColorFilter colorFilter) {
    }
}
