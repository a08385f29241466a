/*
 * Stores the scale mode but never reads it, where the SDK's view scales call frames by it.
 */
package com.superrtc.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Stand-in for the Hyphenate call SDK's video view: a SurfaceView that the call manager shows
 * the local camera preview on. The stand-in's peers send no video, so nothing else is drawn.
 */
public class VideoView extends SurfaceView {

    public enum EMCallViewScaleMode { EMCallViewScaleModeAspectFit, EMCallViewScaleModeAspectFill }

    /** Draws the call's frames into the view; the stand-in draws none, so there is nothing to free. */
    public static class Renderer {
        public void dispose() {
        }
    }

    private final Renderer renderer = new Renderer();
    private EMCallViewScaleMode scaleMode = EMCallViewScaleMode.EMCallViewScaleModeAspectFit;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleMode(EMCallViewScaleMode scaleMode) {
        this.scaleMode = scaleMode;
    }

    public Renderer getRenderer() {
        return renderer;
    }
}
