/*
 * Typed getters and setters over one private SharedPreferences file named guimi, fetched from the
 * application object on each call. Writes use apply, so they return at once and reach disk later,
 * while reads in the same process already see them.
 */
package com.lanririo.guimi.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanririo.guimi.GuimiApplication;

/** The app's own settings. */
public class PrefUtils {

    /**
     * Each call asks the application again, and the platform answers with the same cached instance
     * for this name.
     */
    private static SharedPreferences prefs() {
        return GuimiApplication.getInstance().getSharedPreferences("guimi", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * Each getter returns defValue when the key is absent; a key stored under another type throws
     * ClassCastException.
     */
    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }
}
