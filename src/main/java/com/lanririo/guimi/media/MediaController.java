/*
 * Adapts Android's control bar to the player library's controller interface. It adds a switch that
 * suppresses the bar and a way to hide its seek bar.
 */
package com.lanririo.guimi.media;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.pili.pldroid.player.IMediaController;

/**
 * The video player's control bar (Android's own: play/pause, seek bar, times, optional
 * fast-forward), shown over the video on a touch unless {@link #controlsEnabled} is off. A live
 * stream has no progress bar.
 */
public class MediaController extends android.widget.MediaController implements IMediaController {

    public boolean controlsEnabled = true;
    private final boolean disableProgressBar;

    public MediaController(Context context, boolean useFastForward, boolean disableProgressBar) {
        super(context, useFastForward);
        this.disableProgressBar = disableProgressBar;
    }

    @Override
    public void show(int timeout) {
        // With the controls off, show returns before the bar is displayed.
        if (!controlsEnabled) {
            return;
        }
        super.show(timeout);
        // The seek bar is found by the framework's own id name at run time; where a system lacks
        // that view, nothing is hidden. The hiding follows super.show on every call.
        View progress = findViewById(Resources.getSystem().getIdentifier("mediacontroller_progress", "id", "android"));
        if (disableProgressBar && progress != null) {
            progress.setVisibility(View.GONE);
        }
    }
}
