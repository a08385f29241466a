/*
 * Tests the mall profile screen, which is built fresh for each test after a backend is started and
 * a user is logged in. The first test checks the nickname and the order badges: a count shows on a
 * wide or a single dot, and the badge hides when there is nothing. The second test taps each entry
 * and checks the screen it starts and the order status passed to it. It then checks that the title
 * bar's left button finishes the screen.
 */
package com.lanririo.guimi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import org.robolectric.RuntimeEnvironment;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MyMallInfoActivityTest {

    private BackendServer backend;
    private MyMallInfoActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = Host.startBackend();
        Host.login("13800000001", "123456");
        activity = Robolectric.buildActivity(MyMallInfoActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Clicks the view and returns the intent it started; getNextStartedActivity consumes that
     * intent, so consecutive calls each see only their own click.
     */
    private Intent clickAndGetStarted(int id) {
        Host.click(activity.findViewById(id));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void showsTheUserAndTheOrderBadgesByCount() {
        assertEquals("小蓝", ((TextView) activity.findViewById(R.id.ammi_tv_nickname)).getText().toString());
        TextView unpaid = (TextView) activity.findViewById(R.id.ammi_tv_wait_pay_num);
        // The counts load asynchronously; the unpaid badge turning visible marks them as loaded.
        Host.idleUntil(() -> unpaid.getVisibility() == View.VISIBLE);

        // 12 unpaid: the wide dot; 3 to ship: the single dot; none to receive: hidden.
        assertEquals("12", unpaid.getText().toString());
        assertEquals(R.drawable.shape_mall_red_point_multiple_bg, shadowOf(unpaid.getBackground()).getCreatedFromResId());
        TextView toShip = (TextView) activity.findViewById(R.id.ammi_tv_wait_send_good_num);
        assertEquals("3", toShip.getText().toString());
        assertEquals(R.drawable.shape_mall_red_point_single_bg, shadowOf(toShip.getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, activity.findViewById(R.id.ammi_tv_wait_receive_good_num).getVisibility());
    }

    @Test
    public void entriesOpenTheirScreens() {
        // The "status" extra is 0 for all orders, 1 for unpaid and 3 for awaiting receipt; the
        // default of -1 exposes a missing extra.
        assertEquals(0, clickAndGetStarted(R.id.ammi_all_order).getIntExtra("status", -1));
        assertEquals(1, clickAndGetStarted(R.id.ammi_layout_wait_pay).getIntExtra("status", -1));
        assertEquals(3, clickAndGetStarted(R.id.ammi_layout_wait_receive_good).getIntExtra("status", -1));
        assertEquals(AddressManageActivity.class.getName(),
                clickAndGetStarted(R.id.ammi_layout_address).getComponent().getClassName());
        Intent service = clickAndGetStarted(R.id.ammi_layout_customer_service);
        assertEquals(H5Activity.class.getName(), service.getComponent().getClassName());
        // The customer service entry opens the H5 screen with its page address in the "url" extra.
        assertEquals("https://api.mall.example/static/callMan/Index.html", service.getStringExtra("url"));

        activity.getTitleBar().getLeftButton().performClick();
        assertTrue(activity.isFinishing());
    }
}
