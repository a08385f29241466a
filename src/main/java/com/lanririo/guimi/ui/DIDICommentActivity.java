/*
 * Only builds its launch intent, which carries the didi id under the didi_id extra.
 */
package com.lanririo.guimi.ui;

import android.content.Context;
import android.content.Intent;

/** Rates the partner after a paid ("didi") remote session. */
public class DIDICommentActivity extends BaseActionBarActivity {

    public static Intent buildIntent(Context context, String didiId) {
        return new Intent(context, DIDICommentActivity.class).putExtra("didi_id", didiId);
    }
}
