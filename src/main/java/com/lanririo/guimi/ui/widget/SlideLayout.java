/*
 * Treats a touch on this bar as either a left slide or a click. The decision uses only the x at
 * down and the x at up, saved between calls in downX.
 */
package com.lanririo.guimi.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/** A bar that is tapped, or slid to the left by a third of its width, which its listener hears. */
public class SlideLayout extends RelativeLayout {

    public interface OnLeftSlideListener {
        void onLeftSLide(View v);
    }

    private OnLeftSlideListener onLeftSlideListener;
    private float downX;

    public SlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLeftSlideListener(OnLeftSlideListener listener) {
        onLeftSlideListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Saved for the comparison when the finger lifts.
            downX = event.getX();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Example: on a bar 300 px wide, a leftward travel of more than 100 px counts as a
            // slide. Rightward or shorter travel, or no listener, gives a click instead.
            if (downX - event.getX() > getWidth() / 3f && onLeftSlideListener != null) {
                onLeftSlideListener.onLeftSLide(this);
            } else {
                performClick();
            }
        }
        // Claiming every event keeps the down and up of one touch coming to this view.
        return true;
    }
}
