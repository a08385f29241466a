/*
 * Adds nothing to GridView beyond its two constructors, so it can be created in code or inflated
 * from XML.
 */
package com.lanririo.guimi.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** The app's grid, whose columns GridViewUtils.fitColumns fits to its items. */
public class MGridView extends GridView {

    public MGridView(Context context) {
        super(context);
    }

    public MGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
