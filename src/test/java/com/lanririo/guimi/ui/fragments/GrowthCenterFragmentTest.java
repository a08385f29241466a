/*
 * Drives the growth-centre tab of the home screen under Robolectric, against a backend that is
 * started before each test and stopped after it. The tests check the level header, the task list,
 * the check-in button and its lottery dialog. Each test logs a user in first; openGrowthCenter
 * then builds MainActivity and blocks until the adapter has rows, so no assertion reads an empty
 * list. setUp gives one account an avatar URL, so that account can check in, while the other
 * account is sent to the profile screen. Main-looper time is advanced by hand so the wheel can
 * stop and the dialog can close.
 */
package com.lanririo.guimi.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.Host;
import com.lanririo.guimi.R;
import com.lanririo.guimi.event.CheckInFinishEvent;
import com.lanririo.guimi.ui.MainActivity;
import com.lanririo.guimi.ui.sm.SmPerfectInformationActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class GrowthCenterFragmentTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = Host.startBackend();
        // 阿木 has completed the profile (a nickname and an avatar); the check-in needs both.
        backend.user("13800000002").put("avartarUrl", backend.url() + "files/activity_certification.png");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Opens the home screen, whose first tab is the growth centre, and waits for the tasks. */
    static GrowthCenterFragment openGrowthCenter() {
        // setup() runs create, start and resume, so the fragment in main_frame exists by the next
        // line; the cast holds only while the first tab is the growth centre.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GrowthCenterFragment fragment = (GrowthCenterFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        // The tasks arrive from the backend asynchronously, so this waits on the adapter count;
        // returning earlier would let callers see zero rows.
        Host.idleUntil(() -> fragment.adapter.getCount() > 0);
        return fragment;
    }

    private static TextView view(GrowthCenterFragment fragment, int id) {
        // Searches from the window's root view, so ids anywhere in the activity are found and not
        // only those in the fragment's layout; the cast fails if the id is not a TextView.
        return (TextView) fragment.getView().getRootView().findViewById(id);
    }

    @Test
    public void showsLevelAndTasksAndChecksInWithALottery() {
        Host.login("13800000002", "654321");
        GrowthCenterFragment fragment = openGrowthCenter();

        // 1200 experience: level 5 (from 1000), level 6 at 1500.
        assertEquals("5", view(fragment, R.id.ag_current_level).getText().toString());
        // 300.0 is 1500 minus 1200, printed as a floating-point number, so this text pins both the
        // next threshold and its formatting.
        assertEquals("距离6级还需300.0经验", view(fragment, R.id.ag_next_level_experience).getText().toString());
        ProgressBar progress = (ProgressBar) fragment.getView().getRootView().findViewById(R.id.ag_progressbar);
        // The bar's max is the next level's threshold, not the 500 span from 1000 to 1500, and its
        // progress is the raw total.
        assertEquals(1500, progress.getMax());
        assertEquals(1200, progress.getProgress());
        // 3 limited tasks and 4 daily ones, each list under its own heading.
        assertEquals(9, fragment.adapter.getCount());
        String screen = Host.screenText(fragment.getActivity());
        // Matching a heading together with its first task and the newlines checks their order on
        // screen, not just that both appear; the failure message is the whole screen text.
        assertTrue(screen, screen.contains("限时任务\n发布第一条动态\n"));
        assertTrue(screen, screen.contains("日常任务\n每日签到\n"));

        TextView checkIn = view(fragment, R.id.check_in);
        assertEquals("签到", checkIn.getText().toString());
        Host.click(checkIn);
        // The dialog field is set only after the backend answers, so it is checked for null before
        // isShowing is read.
        Host.idleUntil(() -> fragment.signLotteryDialog != null && fragment.signLotteryDialog.isShowing());
        // The login user's flag is already set while the lottery is still turning.
        assertTrue(AccountHandler.getInstance().getLoginUser().isCheckIn());
        assertEquals("已连续签到1天", ((TextView) fragment.signLotteryDialog.findViewById(R.id.dsl_continuous)).getText().toString());
        assertEquals("5经验", ((TextView) fragment.signLotteryDialog.findViewById(R.id.dsl_experience)).getText().toString());
        assertEquals("明天签到可得10经验", ((TextView) fragment.signLotteryDialog.findViewById(R.id.dsl_tomorrow)).getText().toString());

        // The wheel stops on the draw and posts CheckInFinishEvent: the button is spent, the tasks
        // come again (today's check-in done) and the dialog closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds of main-looper time let the wheel stop; only then is the button disabled
        // and relabelled.
        assertFalse(checkIn.isEnabled());
        assertEquals("已签到", checkIn.getText().toString());
        assertTrue(((TextView) fragment.signLotteryDialog.findViewById(R.id.dsl_result)).getText().toString().startsWith("抽中："));
        // The reload started by the event ends with the same 9 rows.
        Host.idleUntil(() -> fragment.adapter.getCount() == 9);
        // Another three seconds cover the dialog's delayed close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(fragment.signLotteryDialog.isShowing());
        // Row 5: the headings, 3 limited tasks, then the daily check-in task.
        View signInRow = fragment.adapter.getView(5, null, (ViewGroup) fragment.getView());
        // After the reload, the check-in task counts today's check-in as done.
        assertEquals("1/1", ((TextView) signInRow.findViewById(R.id.ligc_task_status)).getText().toString());
    }

    @Test
    public void theListCanBeDraggedWhileTheTasksComeAgain() {
        Host.login("13800000002", "654321");
        GrowthCenterFragment fragment = openGrowthCenter();
        // Posting the event directly starts a task reload without any check-in, so the drag below
        // runs while the adapter may be refreshing.
        EventBus.getDefault().post(new CheckInFinishEvent());
        View list = fragment.getView().findViewById(R.id.ag_listview);
        long now = SystemClock.uptimeMillis();
        // All events share one timestamp; the moves go from y 290 up to 10 in steps of 10,
        // dragging the list upward.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int y = 290; y > 0; y -= 10) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 0, 0));
        // The test passes if the drag throws nothing and the reload ends with all 9 rows.
        Host.idleUntil(() -> fragment.adapter.getCount() == 9);
    }

    @Test
    public void afterLoggingInAgainTheSameDayTheCheckInIsSpent() {
        Host.login("13800000002", "654321");
        GrowthCenterFragment first = openGrowthCenter();
        Host.click(view(first, R.id.check_in));
        // This waits only until the dialog exists, which means the check-in answer has come back.
        Host.idleUntil(() -> first.signLotteryDialog != null);

        // Another session of the same user the same day: the login answer says checked in.
        Host.login("13800000002", "654321");
        // isCheckIn now reflects the second login's answer rather than a click in this session.
        assertTrue(AccountHandler.getInstance().getLoginUser().isCheckIn());
        // A new home screen is built, and its button must start out spent without any click.
        TextView checkIn = view(openGrowthCenter(), R.id.check_in);
        assertFalse(checkIn.isEnabled());
        assertEquals("已签到", checkIn.getText().toString());
    }

    @Test
    public void checkInWithAnIncompleteProfileOpensTheProfileScreen() {
        // 小蓝 has no avatar yet.
        Host.login("13800000001", "123456");
        GrowthCenterFragment fragment = openGrowthCenter();
        Host.click(view(fragment, R.id.check_in));

        // Instead of checking in, the click starts SmPerfectInformationActivity.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SmPerfectInformationActivity.class.getName(), next.getComponent().getClassName());
        // The progress dialog must not be left showing when the check-in is refused.
        assertFalse(ShadowDialog.getShownDialogs().contains(fragment.progressDialog));
        assertFalse(AccountHandler.getInstance().getLoginUser().isCheckIn());
    }
}
