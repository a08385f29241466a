/*
 * Inflates the beauty panel and forwards each seek bar change to one
 * KwTrackerWrapper.UIEventListener as a beauty level. The back button is exposed for the hosting
 * screen to attach its own close action.
 */
package com.lanririo.guimi.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.lanririo.guimi.R;
import com.lanririo.guimi.media.KwTrackerWrapper;

/** The video call's beauty panel: the beauty level, and the back button that closes the panel. */
public class VideoBeautyView extends LinearLayout {

    /**
     * Public so the caller can set the click listener that closes the panel.
     */
    public final View backBtn;
    private KwTrackerWrapper.UIEventListener listener;

    public VideoBeautyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The two-argument inflate attaches the layout to this view, so findViewById below finds
        // its parts.
        LayoutInflater.from(context).inflate(R.layout.view_video_beauty, this);
        backBtn = findViewById(R.id.vvb_back_btn);
        ((SeekBar) findViewById(R.id.vvb_beauty_level)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes before setOnEventListener are dropped.
                if (listener != null) {
                    // Sent for every change, whether from the user or set in code, since fromUser
                    // is ignored.
                    listener.onBeautyLevelChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setOnEventListener(KwTrackerWrapper.UIEventListener listener) {
        this.listener = listener;
    }
}
