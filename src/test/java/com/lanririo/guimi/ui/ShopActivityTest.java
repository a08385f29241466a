/*
 * Robolectric tests for the shop web screen, run against a backend started in setUp and stopped in
 * tearDown, with a user logged in. The screen asks the backend which page to show and loads that
 * page instead of SHOP_URL. Each test waits with Host.idleUntil until the WebView's last loaded
 * URL is the expected one before it acts. The tests cover back-key and title-bar navigation, how
 * the WebViewClient treats each kind of link, falling back to SHOP_URL when the request fails, and
 * offering to open the page in an installed store app.
 */
package com.lanririo.guimi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanririo.guimi.Host;
import com.lanririo.guimi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {

    /**
     * Page the screen falls back to when the backend cannot be reached;
     * aFailedRequestLoadsTheFirstShopPageAgain waits for it.
     */
    private static final String SHOP_URL = "https://s.click.taobao.com/tccPJxw";
    /**
     * Page the backend hands out. The tests take its loading as the sign that the screen got its
     * answer.
     */
    private static final String SERVER_SHOP_URL = "https://shop13200968.m.taobao.com/";
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = Host.startBackend();
        // Login needs the server to be running, so it must come after the backend starts; every
        // test here runs as this user.
        Host.login("13800000001", "123456");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void loadsTheServersShopPageAndWalksBackThenCloses() {
        ShopActivity activity = Robolectric.buildActivity(ShopActivity.class).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.web_view);
        Host.idleUntil(() -> SERVER_SHOP_URL.equals(shadowOf(web).getLastLoadedUrl()));

        // The shadow WebView keeps no history of its own, so canGoBack is forced on. The back key
        // is then expected to be consumed (true) and turned into exactly one goBack.
        shadowOf(web).setCanGoBack(true);
        assertTrue(activity.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        // The back key is handled by the page, so the title bar's left button is the way out, and
        // it finishes the activity.
        activity.getTitleBar().getLeftButton().performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksOnTheTaobaoPageAreInterceptedAsWritten() {
        ShopActivity activity = Robolectric.buildActivity(ShopActivity.class).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(web).getWebViewClient();
        Host.idleUntil(() -> SERVER_SHOP_URL.equals(shadowOf(web).getLastLoadedUrl()));

        // Each true result means the client consumed the link; the assert that follows shows
        // whether the client loaded it itself. A package download leaves the shop page in place,
        // an item page is loaded, and a non-http scheme is swallowed with the item page left as it
        // was.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://h5.m.taobao.com/download/app.apk"));
        assertEquals(SERVER_SHOP_URL, shadowOf(web).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://item.taobao.com/item.htm?id=1"));
        assertEquals("https://item.taobao.com/item.htm?id=1", shadowOf(web).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(web, "taobao://item"));
        assertEquals("https://item.taobao.com/item.htm?id=1", shadowOf(web).getLastLoadedUrl());
        // The payment-success page brings the shop page back.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://h5.m.taobao.com/trade/paySuccess.html?id=1"));
        assertEquals(SERVER_SHOP_URL, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aFailedRequestLoadsTheFirstShopPageAgain() {
        // Stopping the backend before the screen starts makes its request fail. The activity is
        // only created, a foreign page is loaded by hand, and only then is it started. Seeing
        // SHOP_URL last therefore proves that the failure path loaded it over that page.
        backend.stop();
        ActivityController<ShopActivity> controller = Robolectric.buildActivity(ShopActivity.class).create();
        WebView web = (WebView) controller.get().findViewById(R.id.web_view);
        web.loadUrl("https://other.example/");
        controller.start();
        Host.idleUntil(() -> SHOP_URL.equals(shadowOf(web).getLastLoadedUrl()));
    }

    @Test
    public void offersTheTaobaoAppWhenItIsInstalled() {
        // Registers an activity with a VIEW filter in the DEFAULT category under the app's
        // package, so that the package manager reports the app as installed.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName taobao = new ComponentName("com.taobao.taobao", "com.taobao.Main");
        packages.addActivityIfNotPresent(taobao);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(taobao, view);

        ShopActivity activity = Robolectric.buildActivity(ShopActivity.class).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.web_view);
        Host.idleUntil(() -> SERVER_SHOP_URL.equals(shadowOf(web).getLastLoadedUrl()));
        // Once the server page has loaded, a dialog offers the app. Confirming dismisses the
        // dialog and starts a VIEW intent limited to that package, with the server page as its
        // data.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.taobao.taobao", open.getPackage());
        assertEquals(SERVER_SHOP_URL, open.getDataString());
    }
}
