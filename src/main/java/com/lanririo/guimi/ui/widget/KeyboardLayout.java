/*
 * Infers whether the soft keyboard is showing from this layout's bottom edge on each layout pass.
 * The largest bottom seen is taken as the full height. A smaller bottom reports -3 (keyboard up),
 * and returning to the full height after that reports -2 (keyboard down). -1 is reported once on
 * the first layout, so a listener set after that pass never receives it.
 */
package com.lanririo.guimi.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 监听键盘变化
 *
 */

public class KeyboardLayout extends RelativeLayout {
    private int maxBottom;
    private boolean initialized;
    private boolean keyboardVisible;
    private OnKeyBoardChangeListener keyBoardChangeListener;

    public KeyboardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardLayout(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!initialized) {
            initialized = true;
            // The first layout sets the baseline; later passes only check against it.
            maxBottom = b;
            if (keyBoardChangeListener != null) {
                keyBoardChangeListener.onKeyBoardStateChange(-1);
            }
        } else {
            // The baseline only grows, so a later, taller layout becomes the new full height.
            maxBottom = maxBottom < b ? b : maxBottom;
        }
        // Reported on every layout pass while the bottom stays short, not just the first. For
        // example, with a maximum of 1920 and b = 1200, each pass sends -3.
        if (initialized && maxBottom > b) {
            keyboardVisible = true;
            if (keyBoardChangeListener != null) {
                keyBoardChangeListener.onKeyBoardStateChange(-3);
            }
        }
        // Fires only once per keyboard cycle, because keyboardVisible is reset here.
        if (initialized && keyboardVisible && maxBottom == b) {
            keyboardVisible = false;
            if (keyBoardChangeListener != null) {
                keyBoardChangeListener.onKeyBoardStateChange(-2);
            }
        }
    }

    public void setOnKeyBoardChangeListener(OnKeyBoardChangeListener keyBoardChangeListener) {
        this.keyBoardChangeListener = keyBoardChangeListener;
    }

    public interface OnKeyBoardChangeListener {
        void onKeyBoardStateChange(int state);
    }
}
