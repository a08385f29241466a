/*
 * Only forwards the layout-inflation constructor to Fresco's SimpleDraweeView; all drawing and
 * image loading come from the parent class.
 */
package com.lanririo.guimi.ui.widget.fresco;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/** The drawee that shows a chat picture full screen. */
public class ZoomableDraweeView extends SimpleDraweeView {

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
