/*
 * Drives an alert that lives inside a screen's layout. with() wraps the RelativeLayout that
 * includes it, a show call fills the icon, texts and buttons and makes it visible, and dismiss
 * hides it. Nothing is inflated; every call looks the views up by id, so the layout must contain
 * the dialog_* views. A later show overwrites whatever an earlier one set.
 */
package com.lanririo.guimi.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanririo.guimi.R;

/**
 * The alert a screen draws in its own layout (layout_dialog_alert, included in a RelativeLayout):
 * shows one of the preset alerts there and hides it again.
 */
public class DialogUtils {

    /**
     * The container whose visibility is the alert's visibility; it also holds the views that get
     * filled.
     */
    private final RelativeLayout layout;

    private DialogUtils(RelativeLayout layout) {
        this.layout = layout;
    }

    public static DialogUtils with(RelativeLayout layout) {
        return new DialogUtils(layout);
    }

    /**
     * Preset 3 tells that the partner ended the session, 6 asks to connect the toy, 7 tells that
     * the network is not connected. Both buttons go to the listener.
     */
    public void show(int type, View.OnClickListener listener) {
        Context context = layout.getContext();
        // Any type other than 3, 6 or 7 does nothing and leaves the alert as it was. The same
        // listener goes to both buttons, so when it is non-null the cancel button shows, and the
        // listener tells the buttons apart by the id of the clicked view.
        if (type == 3) {
            show(context.getString(R.string.interaction_end), context.getString(R.string.error_user_closed),
                    R.drawable.icon_dialog_tips, listener, listener);
        } else if (type == 6) {
            show(context.getString(R.string.dialog_connect_toy_title), context.getString(R.string.dialog_connect_toy_content),
                    R.drawable.ic_state_off_selector, listener, listener);
        } else if (type == 7) {
            show(context.getString(R.string.error_newwork_no_connect), context.getString(R.string.please_retry),
                    R.drawable.icon_dialog_error, listener, listener);
        }
    }

    /** An alert of its own; without a cancel listener it has only the OK button. */
    public void show(String title, String content, int icon, View.OnClickListener ok, View.OnClickListener cancel) {
        ((ImageView) layout.findViewById(R.id.dialog_icon)).setImageResource(icon);
        ((TextView) layout.findViewById(R.id.dialog_txt_title)).setText(title);
        ((TextView) layout.findViewById(R.id.dialog_txt_content)).setText(content);
        layout.findViewById(R.id.dialog_btn_ok).setOnClickListener(ok);
        layout.findViewById(R.id.dialog_btn_cancel).setOnClickListener(cancel);
        // Cancel is hidden, not left with an old listener, so a null cancel gives a one-button
        // alert even right after a two-button one.
        layout.findViewById(R.id.dialog_btn_cancel).setVisibility(cancel == null ? View.GONE : View.VISIBLE);
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Only hides the layout; the texts and listeners stay until the next show.
     */
    public void dismiss() {
        layout.setVisibility(View.GONE);
    }
}
