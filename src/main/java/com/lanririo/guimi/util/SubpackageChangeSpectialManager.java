package com.lanririo.guimi.util;

import android.content.Context;

import com.lanririo.guimi.R;

/** What differs between the app's sub-packages (builds under other names). */
public class SubpackageChangeSpectialManager {

    /**
     * Built when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final SubpackageChangeSpectialManager INSTANCE = new SubpackageChangeSpectialManager();

    public static SubpackageChangeSpectialManager getInstance() {
        return INSTANCE;
    }

    public CharSequence getCopyright(Context context) {
        return context.getString(R.string.app_copyright);
    }
}
