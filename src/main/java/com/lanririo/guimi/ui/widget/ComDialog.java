/*
 * General confirm dialog built from constructor values and laid out in onCreate. Empty title or
 * message rows are hidden. The cancel button is shown only when showCancel is set. Both buttons
 * share one click handler.
 */
package com.lanririo.guimi.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanririo.guimi.R;

/**
 * The app's common dialog: a title, a message and a confirm button, with a cancel button when
 * {@code showCancel}. A button with no listener set just closes the dialog.
 */
public class ComDialog extends BaseDialog implements View.OnClickListener {

    public interface OnCommonDialogClickListener {
        void onCancelClick();

        void onConfirmClick();
    }

    private final String title;
    private final String content;
    private final int contentColor;
    private final String cancelText;
    private final String confirmText;
    private final boolean showCancel;
    private OnCommonDialogClickListener listener;

    /** {@code contentColor} 0 keeps the message's own colour. */
    public ComDialog(Context context, String title, String content, int contentColor, boolean showCancel) {
        // Fills the button texts with the app's cancel and ok strings.
        this(context, title, content, contentColor, context.getString(R.string.cancel), context.getString(R.string.ok), showCancel);
    }

    public ComDialog(Context context, String title, String content, int contentColor, String cancelText,
                     String confirmText, boolean showCancel) {
        super(context);
        this.title = title;
        this.content = content;
        this.contentColor = contentColor;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.showCancel = showCancel;
    }

    public void setOnCommonDialogClickListener(OnCommonDialogClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        TextView titleView = (TextView) findViewById(R.id.dialog_title);
        titleView.setText(title);
        // A null or empty title hides its row instead of leaving a blank gap.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        TextView contentView = (TextView) findViewById(R.id.dialog_content);
        contentView.setText(content);
        contentView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        // Applied only when non-zero, so the layout's colour stays otherwise.
        if (contentColor != 0) {
            contentView.setTextColor(contentColor);
        }
        TextView cancel = (TextView) findViewById(R.id.dialog_cancel);
        cancel.setText(cancelText);
        // Hidden cancel keeps its listener but cannot be tapped.
        cancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener(this);
        TextView confirm = (TextView) findViewById(R.id.dialog_confirm);
        confirm.setText(confirmText);
        confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without a listener, either button just closes the dialog.
        if (listener == null) {
            dismiss();
        } else if (v.getId() == R.id.dialog_cancel) {
            listener.onCancelClick();
        } else {
            listener.onConfirmClick();
        }
    }
}
