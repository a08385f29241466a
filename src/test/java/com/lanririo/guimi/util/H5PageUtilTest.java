/*
 * Checks how H5PageUtil handles a URL that a web page asks to open. App-scheme links start the
 * chat, user or goods screen with their ids as extras, and do nothing when the id is empty. Plain
 * web links are loaded into the WebView. On a page in mode 1, download and non-web links are
 * dropped, and a pay-success URL reloads the page itself. With the matching package installed, the
 * confirm button of a dialog starts a view intent aimed at that package.
 */
package com.lanririo.guimi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.ChatActivity;
import com.lanririo.guimi.ui.TreasureDetailActivity;
import com.lanririo.guimi.ui.UserInfoActivity;
import com.lanririo.guimi.vo.Userinfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class H5PageUtilTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One WebView per test instance, so loaded() sees only URLs from the current test.
     */
    private final WebView web = new WebView(app);

    /**
     * Returns the activity intent this call started, or null when it started none.
     */
    private Intent open(int mode, String page, String url) {
        H5PageUtil.handleOpenUrl(mode, page, web, url);
        return shadowOf(app).getNextStartedActivity();
    }

    private String loaded() {
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void appLinksOpenTheChatTheUserAndTheGoodsButNotWithoutTheirNumber() {
        Intent chat = open(0, null, "aifunsaiai://openpage.chat?aiaiNum=1000002");
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1000002", ((Userinfo) chat.getParcelableExtra("Userinfo")).getAiaiNum());
        Intent user = open(0, null, "aifunsaiai://openpage.user?aiaiNum=1000003");
        assertEquals("1000003", ((Userinfo) user.getParcelableExtra(UserInfoActivity.EXTRA_USER_INFO)).getAiaiNum());
        Intent goods = open(0, null, "aifunsaiai://openpage.goods?goods_id=7");
        assertEquals(TreasureDetailActivity.class.getName(), goods.getComponent().getClassName());
        // A missing id is passed as an empty string, not left out; a null extra would have made
        // this read "7|null".
        assertEquals("7|", goods.getStringExtra("goods_id") + "|" + goods.getStringExtra("goods_fight_id"));
        Intent fight = open(0, null, "aifunsaiai://openpage.goods?goods_fight_id=9");
        assertEquals("|9", fight.getStringExtra("goods_id") + "|" + fight.getStringExtra("goods_fight_id"));
        assertNull(open(0, null, "aifunsaiai://openpage.chat?aiaiNum="));
        assertNull(open(0, null, "aifunsaiai://openpage.user?aiaiNum="));
        // Neither the handled links nor the rejected ones loaded anything into the WebView.
        assertNull(loaded());
        // A web link starts no activity; it is loaded into the WebView instead.
        assertNull(open(0, null, "https://h5.example.com/next"));
        assertEquals("https://h5.example.com/next", loaded());
    }

    @Test
    public void onATaobaoPagePayResultsReloadItAndDownloadsAreDropped() {
        String page = "https://h5.m.taobao.com/item.htm";
        open(1, page, "https://example.com/download/app");
        open(1, page, "taobao://item");
        // The download link and the non-web scheme both leave the WebView untouched.
        assertNull(loaded());
        open(1, page, "https://h5.m.taobao.com/trade/paySuccess.html");
        // The pay-success URL is not loaded; the page passed in is reloaded instead.
        assertEquals(page, loaded());
        open(1, page, "https://example.com/shop");
        assertEquals("https://example.com/shop", loaded());
    }

    @Test
    public void withTaobaoInstalledItOffersToOpenThePageThere() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo taobao = new PackageInfo();
        taobao.packageName = "com.taobao.taobao";
        // Registering the package with the shadow package manager is what makes the dialog offer
        // to open the page there.
        shadowOf(app.getPackageManager()).installPackage(taobao);
        H5PageUtil.showOpenTaobaoDialog(activity, "https://shop.m.taobao.com/1");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        // The intent is aimed at the installed package and carries the page URL as its data.
        assertEquals("com.taobao.taobao https://shop.m.taobao.com/1", view.getPackage() + " " + view.getDataString());
    }
}
