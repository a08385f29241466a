/*
 * Adds nothing to SimpleDraweeView beyond its two constructors, for creating it in code or from
 * XML.
 */
package com.lanririo.guimi.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/** The app's image view, loaded through Fresco. */
public class XAADraweeView extends SimpleDraweeView {

    public XAADraweeView(Context context) {
        super(context);
    }

    public XAADraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
