/*
 * A Robolectric test that boots the app as the launcher would. It starts the backend and relay
 * servers, points Define's server settings at them, and resolves and builds the launcher activity
 * from the manifest. With no one logged in, MainActivity finishes and starts the login screen,
 * which the test builds from the next started intent and prints as text. stopServers runs after
 * the test so neither server outlives it.
 */
package com.lanririo.guimi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.lanririo.guimi.ui.sm.SmLoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.lanririo.guimi.util.Define;

import standin.backend.BackendServer;
import standin.relay.RelayServer;

/**
 * The app's start, as a device does it: the application and the launcher activity from the
 * manifest, with the stand-in servers on this machine. Run alone (see README) it is the start
 * command and prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private BackendServer backend;
    private RelayServer relay;

    @After
    public void stopServers() throws Exception {
        backend.stop();
        relay.stop();
    }

    @Test
    public void launcherStartsFromManifestAndOpensLogin() throws Exception {
        backend = Host.startBackend();
        relay = RelayServer.start();
        // Set before any activity is built, so the app uses this relay's port.
        Define.REMOTE_SERVER_PORT = relay.port();
        assertTrue(RuntimeEnvironment.getApplication() instanceof GuimiApplication);

        // The package filter limits the query to this app's own launcher entries; get(0) takes the
        // first.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0);
        // Built by name from the manifest's answer rather than a class literal, so the test
        // follows whatever the manifest declares as launcher.
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name)
                .asSubclass(Activity.class), main).setup().get();
        assertEquals("com.lanririo.guimi.ui.MainActivity", activity.getClass().getName());
        // Nobody is logged in: the launcher hands over to the login screen.
        assertTrue(activity.isFinishing());
        // The finishing MainActivity only queued an intent; startNext builds the activity that
        // intent names.
        Activity login = Host.startNext();
        assertTrue(login instanceof SmLoginActivity);

        String screen = Host.screenText(login);
        System.out.println("=== " + login.getClass().getSimpleName() + " ===\n" + screen
                + "(backend stand-in at " + backend.url() + ", relay stand-in at port " + relay.port()
                + "; log in with 13800000001 / 123456)");
        // Checks that the login screen shows its login text.
        assertTrue(screen.contains("登录"));
    }
}
