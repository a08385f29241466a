/*
 * Bottom-sheet style choice between camera and album. The choice is reported through two separate
 * listeners that the caller sets before showing.
 */
package com.lanririo.guimi.ui.sm.widget;

import android.content.Context;
import android.os.Bundle;

import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.widget.BaseDialog;

/** Asks where a photo comes from: the camera or the album. */
public class SmChoosePhotoDialog extends BaseDialog {

    public interface OnTakePhotoListener {
        void onTakePhoto();
    }

    public interface OnChooseFromAlbumListener {
        void onChooseFromAlbum();
    }

    /**
     * Kept from the constructor and applied in onCreate, once the window exists.
     */
    private final boolean cancelOnTouchOutside;
    private OnTakePhotoListener onTakePhotoListener;
    private OnChooseFromAlbumListener onChooseFromAlbumListener;

    public SmChoosePhotoDialog(Context context, boolean cancelOnTouchOutside) {
        super(context);
        this.cancelOnTouchOutside = cancelOnTouchOutside;
    }

    public void setOnTakePhotoListener(OnTakePhotoListener listener) {
        onTakePhotoListener = listener;
    }

    public void setOnChooseFromAlbumListener(OnChooseFromAlbumListener listener) {
        onChooseFromAlbumListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sm_dialog_choose_photo);
        setCanceledOnTouchOutside(cancelOnTouchOutside);
        findViewById(R.id.take_photo_txt).setOnClickListener(v -> {
            // Dismisses first, then calls the listener, so the next screen opens after the dialog
            // is gone.
            dismiss();
            // The listener set for this choice is called directly, so it must be set before the
            // option is tapped.
            onTakePhotoListener.onTakePhoto();
        });
        findViewById(R.id.choose_album_txt).setOnClickListener(v -> {
            dismiss();
            onChooseFromAlbumListener.onChooseFromAlbum();
        });
        // Cancel only closes; neither listener is called.
        findViewById(R.id.cancel_txt).setOnClickListener(v -> dismiss());
    }
}
