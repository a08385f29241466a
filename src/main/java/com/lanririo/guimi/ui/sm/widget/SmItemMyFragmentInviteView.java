/*
 * Compound view that inflates a two-text row into itself and exposes a setter for each text.
 */
package com.lanririo.guimi.ui.sm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanririo.guimi.R;

/** One line of invite figures: two texts side by side. */
public class SmItemMyFragmentInviteView extends LinearLayout {

    private final TextView contentTxt1;
    private final TextView contentTxt2;

    public SmItemMyFragmentInviteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the row's children sit directly inside this LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.sm_item_my_fragment_invite, this, true);
        // Found once here; the setters write straight into these views.
        contentTxt1 = (TextView) findViewById(R.id.content_txt_1);
        contentTxt2 = (TextView) findViewById(R.id.content_txt_2);
    }

    public void setContentTxt1(CharSequence text) {
        contentTxt1.setText(text);
    }

    public void setContentTxt2(CharSequence text) {
        contentTxt2.setText(text);
    }
}
