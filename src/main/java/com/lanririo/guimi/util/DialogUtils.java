package com.lanririo.guimi.util;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanririo.guimi.R;

/**
 * The alert a screen draws in its own layout (layout_dialog_alert, included in a RelativeLayout):
 * shows one of the preset alerts there and hides it again.
 */
public class DialogUtils {

    private final RelativeLayout layout;

    private DialogUtils(RelativeLayout layout) {
        this.layout = layout;
    }

    public static DialogUtils with(RelativeLayout layout) {
        return new DialogUtils(layout);
    }

    /** Preset 6 asks to connect the toy. Both buttons go to the listener. */
    public void show(int type, View.OnClickListener listener) {
        if (type == 6) {
            ((TextView) layout.findViewById(R.id.dialog_txt_title)).setText(R.string.dialog_connect_toy_title);
            ((TextView) layout.findViewById(R.id.dialog_txt_content)).setText(R.string.dialog_connect_toy_content);
        }
        layout.findViewById(R.id.dialog_btn_ok).setOnClickListener(listener);
        layout.findViewById(R.id.dialog_btn_cancel).setOnClickListener(listener);
        layout.setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        layout.setVisibility(View.GONE);
    }
}
