package com.pili.pldroid.player;

import android.view.View;
import android.widget.MediaController.MediaPlayerControl;

/**
 * Stand-in for the PLDroid player's controller interface (the SDK is not served): a control bar
 * that the video view attaches and shows or hides on a touch.
 */
public interface IMediaController {

    void setMediaPlayer(MediaPlayerControl player);

    void setAnchorView(View view);

    void setEnabled(boolean enabled);

    void show();

    void hide();

    boolean isShowing();
}
