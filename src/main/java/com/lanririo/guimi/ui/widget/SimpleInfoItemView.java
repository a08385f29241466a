/*
 * Inflates a label and a value view into this layout and fills both through setItemMsg.
 */
package com.lanririo.guimi.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanririo.guimi.R;

/** A row of a settings list: a label, its value, a divider line below. */
public class SimpleInfoItemView extends RelativeLayout {

    private final TextView titleText;
    private final TextView msgText;

    public SimpleInfoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attached to this layout, so the two lookups below find the inflated text views.
        LayoutInflater.from(context).inflate(R.layout.view_simple_info_item, this, true);
        titleText = (TextView) findViewById(R.id.viic_title);
        msgText = (TextView) findViewById(R.id.viic_msg);
    }

    public void setItemMsg(String title, String msg) {
        titleText.setText(title);
        // Each call overwrites both texts; a null value goes straight to setText.
        msgText.setText(msg);
    }
}
