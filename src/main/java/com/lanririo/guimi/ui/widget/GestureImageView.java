/*
 * Turns touches on this image into gesture events for one GestureProcessListener. onTouchEvent
 * classifies each event. For a move, it compares the event with the position and time saved from
 * the previous event to get a step length, a speed value and a direction. The last position, time
 * and direction are shared state across calls, so every event, whatever its action, passes through
 * the update at the end. Without a listener the view acts as a plain ImageView.
 */
package com.lanririo.guimi.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * The picture stroked in touch mode. Each touch event goes to the listener as a type and a value
 * (0-255) at the event's time: 2 the finger goes down (value 128), 1 a stroke (value its speed,
 * 255 at 2 px/ms or more), 4 the finger lifts (value 0). A stroke that turns reports the new
 * direction first.
 */
public class GestureImageView extends ImageView {

    public enum Direct {
        UP, DOWN, LEFT, RIGHT
    }

    public interface GestureProcessListener {
        /** {@code value}: the length in px of the stroke's step in the new direction. */
        void onChangeDirect(float value, Direct direct);

        void onProcess(int type, int value, long time);
    }

    private GestureProcessListener listener;
    private float lastX, lastY;
    private long lastTime;
    /**
     * Direction of the current stroke; null until the first nonzero step of each touch, so that
     * step always reports a direction.
     */
    private Direct direct;

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGestureProcessListener(GestureProcessListener listener) {
        this.listener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning here skips the saved-position update, so a listener set mid-gesture measures
        // its first step from stale values.
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        long time = event.getEventTime();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                listener.onProcess(2, 128, time);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX, dy = event.getY() - lastY;
                float distance = (float) Math.hypot(dx, dy);
                // The larger axis wins and a tie goes vertical: a step of dx 3, dy -3 counts as
                // UP.
                Direct now = Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? Direct.RIGHT : Direct.LEFT) : (dy > 0 ? Direct.DOWN : Direct.UP);
                // A zero step would classify as UP, so it is kept from changing the direction.
                if (distance > 0 && now != direct) {
                    direct = now;
                    // The value passed is the whole step's length over both axes, not its part
                    // along the new direction.
                    listener.onChangeDirect(distance, now);
                }
                // Example: a step of dx 3, dy 4 (5 px) over 4 ms gives 5 * 128 / 4 = 160. The max
                // with 1 keeps two events with the same time from dividing by zero.
                listener.onProcess(1, (int) Math.min(255, distance * 128 / Math.max(1, time - lastTime)), time);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                direct = null;
                listener.onProcess(4, 0, time);
                break;
        }
        // Saved after every action, so the first move is measured from the down position.
        lastX = event.getX();
        lastY = event.getY();
        lastTime = time;
        return true;
    }
}
