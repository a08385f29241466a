/*
 * Shows a ComDialog note whose buttons both close it before passing the click on to the caller's
 * listener.
 */
package com.lanririo.guimi.util;

import android.content.Context;

import com.lanririo.guimi.ui.widget.ComDialog;

public class NoteDialogUtils {

    /** A one-button note; its button closes it, then tells the listener. */
    public static void showNoteDialog(Context context, String message, final ComDialog.OnCommonDialogClickListener listener) {
        final ComDialog dialog = new ComDialog(context, "", message, 0, false);
        // The wrapper dismisses first, so the caller's listener runs with the note already gone;
        // the listener must be non-null, because both clicks reach it.
        dialog.setOnCommonDialogClickListener(new ComDialog.OnCommonDialogClickListener() {
            @Override
            public void onCancelClick() {
                dialog.dismiss();
                listener.onCancelClick();
            }

            @Override
            public void onConfirmClick() {
                dialog.dismiss();
                listener.onConfirmClick();
            }
        });
        dialog.show();
    }
}
