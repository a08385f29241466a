/*
 * Inflates a progress spinner, an image and a message into this frame and switches between them.
 * onLoading shows the spinner, onShow shows an image with a message, and onHide removes the whole
 * cover. The retry flag, set only by these calls, decides whether a tap on the cover reaches the
 * OnLoadingClickListener.
 */
package com.lanririo.guimi.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanririo.guimi.R;

/** Covers a list while it loads, or shows why it is empty; a tap may ask to load again. */
public class LoadingLayout extends FrameLayout {

    public interface OnLoadingClickListener {
        void onLoadingClick();
    }

    private final View progress;
    private final ImageView image;
    private final TextView message;
    private OnLoadingClickListener listener;
    private boolean retry;

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attached to this frame, so the three child lookups below find the inflated views.
        LayoutInflater.from(context).inflate(R.layout.layout_loading, this, true);
        progress = findViewById(R.id.loading_progress);
        image = (ImageView) findViewById(R.id.loading_image);
        message = (TextView) findViewById(R.id.loading_message);
        setOnClickListener(v -> {
            // Taps are ignored while loading or when the shown state was not marked retryable.
            if (retry && listener != null) {
                listener.onLoadingClick();
            }
        });
    }

    public void setOnLoadingClickListener(OnLoadingClickListener listener) {
        this.listener = listener;
    }

    public void onLoading() {
        setVisibility(VISIBLE);
        progress.setVisibility(VISIBLE);
        image.setVisibility(GONE);
        message.setText(R.string.loading);
        // Cleared so a tap during loading cannot start a second load.
        retry = false;
    }

    public void onShow(String msg, int drawableRes, boolean retry) {
        setVisibility(VISIBLE);
        progress.setVisibility(GONE);
        image.setVisibility(VISIBLE);
        image.setImageResource(drawableRes);
        message.setText(msg);
        this.retry = retry;
    }

    public void onHide() {
        // Leaves retry as it was; it only matters again after the next onShow or onLoading.
        setVisibility(GONE);
    }
}
