/*
 * Checks the radar screen against a backend started fresh for each test. setUp logs in and calls
 * Frames.pause before building the activity through its whole lifecycle, then idles with
 * Frames.idleUntil until the first result bubble carries a tag, so every test starts from a
 * finished search. bubble finds result views by their generated id names. filterStarted checks and
 * consumes the next start-for-result, so a test can later answer that exact intent through
 * receiveResult. tearDown destroys the activity only when the test has not already done so, then
 * stops the backend.
 */
package com.lanririo.guimi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.lanririo.guimi.Frames;
import com.lanririo.guimi.Host;
import com.lanririo.guimi.R;
import com.lanririo.guimi.event.RadarFilterChangedEvent;
import com.lanririo.guimi.ui.widget.ComDialog;
import com.lanririo.guimi.vo.PersonalLable;
import com.lanririo.guimi.vo.Userinfo;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class RadarActivityTest {

    private BackendServer backend;
    private ActivityController<RadarActivity> controller;
    private RadarActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = Host.startBackend();
        Frames.pause();
        // 小蓝 looks for men: of them only 大树 has the radar on.
        Host.login("13800000001", "123456");
        controller = Robolectric.buildActivity(RadarActivity.class).setup();
        activity = controller.get();
        // The wait is on the tag, not on visibility: the first test shows the bubble is still GONE
        // when the result has arrived and only appears after more looper time.
        Frames.idleUntil(() -> bubble(1).getTag() != null);
    }

    @After
    public void tearDown() {
        // The first test stops and destroys the controller itself at its end, so this guard skips
        // a second pause, stop and destroy of the same activity.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        backend.stop();
    }

    private View bubble(int index) {
        // Index 1 looks up the id named "ar_search_view_1", resolved at run time through
        // getIdentifier in getId.
        return activity.findViewById(getId("ar_search_view_" + index));
    }

    private static int getId(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.lanririo.guimi");
    }

    /** The search filter started for a result, with the label it was given. */
    private ShadowActivity.IntentForResult filterStarted() {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RadarSearchFilterActivity.class.getName(), started.intent.getComponent().getClassName());
        // The radar must start the filter with request code 1001 from both the title button and
        // the empty-search dialog, because receiveResult later answers that request.
        assertEquals(1001, started.requestCode);
        return started;
    }

    @Test
    public void showsTheUsersFoundAndOpensThemTheFilterAndTheSettings() {
        assertEquals(View.GONE, bubble(1).getVisibility());
        // The bubble is filled but hidden; 4500 ms of main-looper time passes before it is
        // expected to be VISIBLE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        assertEquals(View.VISIBLE, bubble(1).getVisibility());
        assertEquals("大树", ((TextView) bubble(1).findViewById(R.id.iru_tv_name)).getText().toString());
        // Only one user matches the search, so the second bubble never shows.
        assertEquals(View.GONE, bubble(2).getVisibility());
        // The rings pulse and the stars blink.
        Frames.idleUntil(() -> activity.findViewById(R.id.ar_img_4).getAnimation() != null);
        assertNotNull(activity.findViewById(R.id.ar_view_star_1).getAnimation());

        Host.click(bubble(1));
        Intent auth = shadowOf(activity).getNextStartedActivity();
        assertEquals(RemoteAuthActivity.class.getName(), auth.getComponent().getClassName());
        assertEquals(1, auth.getIntExtra("radarMode", 0));
        assertEquals("大树", ((Userinfo) auth.getParcelableExtra("UserInfo")).getNickName());

        Host.click(activity.getTitleBar().getRightButton());
        ShadowActivity.IntentForResult filter = filterStarted();
        assertEquals("全部", ((PersonalLable) filter.intent.getSerializableExtra("intent_label")).lable);
        // The filter screen posts its change: the users found before go.
        EventBus.getDefault().post(new RadarFilterChangedEvent());
        assertEquals(View.GONE, bubble(1).getVisibility());
        assertNull(bubble(1).getTag());
        // Its result searches again with the new label.
        shadowOf(activity).receiveResult(filter.intent, Activity.RESULT_OK,
                new Intent().putExtra("intent_label", new PersonalLable(1, "大叔")));
        // Answering the filter's request starts a new search; a tag on the first bubble again
        // marks that its result arrived.
        Frames.idleUntil(() -> bubble(1).getTag() != null);

        Host.click(activity.findViewById(R.id.ar_image_header));
        assertEquals(RadarSettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        controller.pause();
        // Ten seconds of looper time after pause must leave the blinking star hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.GONE, activity.findViewById(R.id.ar_view_star_1).getVisibility());
        controller.stop().destroy();
    }

    @Test
    public void anEmptySearchOffersTheFilterAfterFiveSeconds() {
        Host.click(activity.getTitleBar().getRightButton());
        ShadowActivity.IntentForResult filter = filterStarted();
        // The uptime taken before the result is answered is the starting point for the five-second
        // check below.
        long asked = SystemClock.uptimeMillis();
        // Nobody has this label.
        shadowOf(activity).receiveResult(filter.intent, Activity.RESULT_OK,
                new Intent().putExtra("intent_label", new PersonalLable(1, "肌肉")));
        Frames.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ComDialog);
        // Idling advances Robolectric's uptime clock, so the dialog's arrival is measured in
        // simulated time: it must come at least 5000 ms after the empty search began.
        assertTrue(SystemClock.uptimeMillis() - asked >= 5000);
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content);
        assertEquals("附近暂时没有找到合适的人，换个标签试试吧", message.getText().toString());
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));
        // Confirming the dialog starts the filter again with request code 1001, checked by
        // filterStarted.
        filterStarted();
    }
}
