/*
 * Checks the service centre screen for an account that has a membership and for one that has none.
 * open builds the activity and waits until the status button becomes visible, which marks the VIP
 * data as loaded. The test logs the two accounts in turn against the same backend, compares screen
 * text, clicks the header's right view and the status button, and builds BuyCenterActivity itself
 * from the intent the centre started for a result.
 */
package com.lanririo.guimi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lanririo.guimi.Host;
import com.lanririo.guimi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceCenterNewActivityTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = Host.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static ServiceCenterNewActivity open() {
        ServiceCenterNewActivity activity = Robolectric.buildActivity(ServiceCenterNewActivity.class).setup().get();
        // The status button stays hidden until the membership data is loaded, so its visibility
        // marks a loaded screen.
        Host.idleUntil(() -> activity.findViewById(R.id.hnsc_server_status).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static TextView text(Activity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    @Test
    public void showsTheVipStatusAndOpensTheBuyAndEmojiScreens() throws Exception {
        // 阿木 has a diamond combo: renew.
        Host.login("13800000002", "654321");
        ServiceCenterNewActivity activity = open();
        String screen = Host.screenText(activity);
        assertTrue(screen, screen.contains("服务中心\n表情\n"));
        assertTrue(screen, screen.contains("阿木\n钻石会员\n续费\n到期时间： 2027-06-30\n普通会员特权\n昵称变色\n聊天气泡\n加群上限\n"));

        Host.click(activity.findViewById(R.id.right_view));
        // The header's right view must open EmojiAddActivity, checked through the class of what
        // Host.startNext returns.
        assertEquals(EmojiAddActivity.class, Host.startNext().getClass());

        // 小蓝 has none: open, and no type or expiry. The buy screen offers nothing and answers unpaid.
        Host.login("13800000001", "123456");
        activity = open();
        assertEquals("开通", text(activity, R.id.hnsc_server_status).getText().toString());
        // Without a membership both the type and the expiry views are GONE.
        assertEquals(View.GONE, text(activity, R.id.hnsc_vip_type).getVisibility());
        assertEquals(View.GONE, text(activity, R.id.hnsc_expiration).getVisibility());
        Host.click(activity.findViewById(R.id.hnsc_server_status));
        ShadowActivity.IntentForResult buy = shadowOf(activity).getNextStartedActivityForResult();
        // The buy centre is started for a result with request code 1.
        assertEquals(1, buy.requestCode);
        // Robolectric records the launch but does not run it, so the buy centre is built here from
        // the captured intent.
        Activity buyCenter = Robolectric.buildActivity(BuyCenterActivity.class, buy.intent).setup().get();
        assertTrue(Host.screenText(buyCenter).contains("购买中心\n暂无可购买的套餐\n"));
        Host.click(buyCenter.findViewById(R.id.left_view));
        // Leaving the buy centre with no purchase reports RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(buyCenter).getResultCode());
    }
}
