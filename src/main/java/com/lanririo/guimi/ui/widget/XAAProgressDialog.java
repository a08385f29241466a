/*
 * Passes null as LoadingDialog's second constructor argument, taking only a context.
 */
package com.lanririo.guimi.ui.widget;

import android.content.Context;

/** A waiting dialog with the default loading text. */
public class XAAProgressDialog extends LoadingDialog {

    public XAAProgressDialog(Context context) {
        super(context, null);
    }
}
