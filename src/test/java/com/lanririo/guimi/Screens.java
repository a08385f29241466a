/*
 * Records every activity built through open in one static list. closeAll takes each one through
 * pause, stop and destroy and then empties the list, so a test's screens end before the next test
 * starts.
 */
package com.lanririo.guimi;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens a test opens, closed at its end as the phone would close them, so that their
 * fragments leave the event bus before the next test.
 */
public final class Screens {

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private Screens() {
    }

    public static <T extends Activity> T open(Class<T> type) {
        // Builds the screen without an intent of its own.
        return open(type, null);
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    public static void closeAll() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        // Clearing afterwards keeps a later closeAll from destroying the same controller twice.
        opened.clear();
    }
}
