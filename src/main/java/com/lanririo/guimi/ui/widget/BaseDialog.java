/*
 * Base for the app's dialogs: drops the window's title bar before content is created.
 */
package com.lanririo.guimi.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

/** The app's dialogs: no system title, content drawn by the dialog's own layout. */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The feature must be requested before any content is added, so it comes before
        // super.onCreate and any setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
