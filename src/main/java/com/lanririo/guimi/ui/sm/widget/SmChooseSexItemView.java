/*
 * TextView whose selected state marks the chosen sex, so state-list drawables can style it.
 */
package com.lanririo.guimi.ui.sm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** One choice of sex: shown selected or normal. */
public class SmChooseSexItemView extends TextView {

    public SmChooseSexItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void doSelected() {
        setSelected(true);
    }

    public void doNormal() {
        setSelected(false);
    }

    /**
     * Reports the selected state that doSelected and doNormal set.
     */
    public boolean isClick() {
        return isSelected();
    }
}
