/*
 * Avatar-cell action sheet. It shows a delete option only for a cell that already holds a photo,
 * and routes delete, camera and album taps to one listener.
 */
package com.lanririo.guimi.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.lanririo.guimi.R;

/** What to do with one cell of the avatar grid: delete its photo (when it has one), or take or pick a new one. */
public class ChangeHeadImageDialog extends BaseDialog {

    public interface OnSelectedListener {
        void onDelete();

        void onCamera();

        void onAlbum();
    }

    private final boolean photoed;
    private OnSelectedListener listener;

    public ChangeHeadImageDialog(Context context, boolean photoed) {
        super(context);
        this.photoed = photoed;
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_change_head_image);
        View delete = findViewById(R.id.dchi_delete);
        // Hidden for an empty cell, so onDelete is reachable only when photoed is true.
        delete.setVisibility(photoed ? View.VISIBLE : View.GONE);
        // These three taps leave the dialog open; the listener has to dismiss it if needed.
        delete.setOnClickListener(v -> listener.onDelete());
        findViewById(R.id.dchi_camera).setOnClickListener(v -> listener.onCamera());
        findViewById(R.id.dchi_album).setOnClickListener(v -> listener.onAlbum());
        // Cancel only dismisses and calls no listener method.
        findViewById(R.id.dchi_cancel).setOnClickListener(v -> dismiss());
    }
}
