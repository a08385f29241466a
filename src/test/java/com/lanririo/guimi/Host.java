/*
 * Shared test helpers built on the main looper. They start the backend and point Define.SERVER_URL
 * at it, run queued main-thread work, and log in through the app's own LoginPresenter with a fake
 * view. They also build the activity last started and read the visible texts in screen order.
 * Server answers arrive on other threads, so the waiting helpers spin the looper until a condition
 * holds or 10 seconds pass.
 */
package com.lanririo.guimi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanririo.guimi.presenter.IView;
import com.lanririo.guimi.presenter.LoginPresenter;
import com.lanririo.guimi.util.Define;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

/** The test host's helpers: the stand-in servers, the main looper, the screen. */
public final class Host {

    private Host() {
    }

    /** Starts the backend stand-in and points the app's server setting at it. */
    public static BackendServer startBackend() throws Exception {
        BackendServer backend = BackendServer.start();
        // Set before anything builds a request, so requests go to this server.
        Define.SERVER_URL = backend.url();
        return backend;
    }

    /** Runs the main looper until the condition holds (answers arrive from other threads). */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // Checked after idling, so work posted by answers that already arrived runs first.
            if (condition.getAsBoolean()) {
                return;
            }
            // The limit is wall-clock time; passing 10 seconds fails the test with "timed out".
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.yield();
        }
    }

    /** A tap, then the main looper runs what the tap posted (as a device's UI thread does). */
    public static void click(View view) {
        // performClick returns false when the view has no click listener, which fails the test.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the app's own presenter, as the login screen does. */
    public static void login(String phone, String password) {
        // A one-element array so the anonymous view can set the flag, since captured locals must
        // be effectively final.
        boolean[] done = {false};
        new LoginPresenter(RuntimeEnvironment.getApplication(), new IView.ILoginView() {
            public String getTel() { return phone; }
            public String getPassword() { return password; }
            public void requestSuccess() { done[0] = true; }
            // A failed login fails the test with the presenter's message.
            public void requestFail(String msg) { throw new AssertionError(msg); }
        }).login();
        idleUntil(() -> done[0]);
    }

    /** The next activity that was started, created and shown. */
    public static Activity startNext() throws Exception {
        // Takes the next recorded started intent; an activity must have been started since the
        // last call, and each call consumes one intent.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
    }

    /** The texts of the views on screen, top to bottom, then left to right. */
    public static String screenText(Activity activity) {
        List<TextView> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), views);
        // Sorts by y, then by x, e.g. views at (0,100) and (50,40) come out with (50,40) first.
        views.sort((a, b) -> {
            int[] pa = new int[2], pb = new int[2];
            a.getLocationOnScreen(pa);
            b.getLocationOnScreen(pb);
            return pa[1] != pb[1] ? Integer.compare(pa[1], pb[1]) : Integer.compare(pa[0], pb[0]);
        });
        StringBuilder out = new StringBuilder();
        for (TextView view : views) {
            // An empty view prints its hint in brackets.
            out.append(view.getText().length() > 0 ? view.getText() : "[" + view.getHint() + "]").append('\n');
        }
        return out.toString();
    }

    private static void collect(View view, List<TextView> into) {
        // isShown is false when this view or any ancestor is hidden, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Keeps text views that have text or a hint; empty ones without a hint add nothing.
        if (view instanceof TextView && (((TextView) view).getText().length() > 0 || ((TextView) view).getHint() != null)) {
            into.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }
}
