/*
 * Checks the mood list screen against a backend whose user records are edited before each login.
 * setUp gives the second account a mood, and openLoaded logs in as that account, builds the
 * activity and waits for the loading layout to go, which marks the first page as loaded. Tests
 * read the rendered text through Host.screenText, click rows and header controls, and read the
 * started activities from Robolectric's shadow. A filter result fed back through receiveResult
 * reloads the list with the chosen label.
 */
package com.lanririo.guimi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanririo.guimi.Host;
import com.lanririo.guimi.R;
import com.lanririo.guimi.vo.PersonalLable;
import com.lanririo.guimi.vo.Userinfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class RadarMoodListActivityTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = Host.startBackend();
        // The record is changed before openLoaded logs in, so the mood that is loaded, and shown
        // in the "我的心情" header, already contains it.
        backend.user("13800000002").put("mood", "等一个有趣的人");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Opens the list as 阿木 (a man: the women's moods) and waits for its first page. */
    private static RadarMoodListActivity openLoaded() {
        Host.login("13800000002", "654321");
        RadarMoodListActivity activity = Robolectric.buildActivity(RadarMoodListActivity.class).setup().get();
        View loading = activity.findViewById(R.id.loading_layout);
        Host.idleUntil(() -> loading.getVisibility() == View.GONE);
        return activity;
    }

    private static String next(Activity activity) {
        // Consumes the next started activity, so two calls read two separate launches; it throws
        // NullPointerException if nothing was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsMyMoodAndTheOthersAndFiltersThem() {
        RadarMoodListActivity activity = openLoaded();
        String screen = Host.screenText(activity);
        assertTrue(screen, screen.contains("我的心情\n编辑\n等一个有趣的人\n"));
        assertTrue(screen, screen.contains("小鹿\n今晚有空，一起听歌吗\n晴天\n想找个人聊聊天\n"));

        ListView list = (ListView) activity.findViewById(R.id.list);
        // ListView positions count header views, so with one header the first mood row is at
        // position 1.
        int first = list.getHeaderViewsCount();
        list.performItemClick(null, first, first);
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("小鹿", ((Userinfo) profile.getParcelableExtra(UserInfoActivity.EXTRA_USER_INFO)).getNickName());
        Host.click(activity.findViewById(R.id.edit));
        assertEquals(MoodSettingActivity.class.getName(), next(activity));

        Host.click(activity.getTitleBar().getRightButton());
        ShadowActivity.IntentForResult filter = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RadarSearchFilterActivity.class.getName(), filter.intent.getComponent().getClassName());
        // The mood list opens the filter with resource_page 2; the radar screen passes none.
        assertEquals(2, filter.intent.getIntExtra("resource_page", 0));
        shadowOf(activity).receiveResult(filter.intent, Activity.RESULT_OK,
                new Intent().putExtra("intent_label", new PersonalLable(1, "文艺")));
        // After filtering by the label only one data row must remain once the headers are
        // subtracted from the count.
        Host.idleUntil(() -> list.getCount() - list.getHeaderViewsCount() == 1);
        // The row is built straight from the adapter at the first data position, so it does not
        // matter whether the list has laid it out.
        assertEquals("晴天", ((TextView) list.getAdapter().getView(first, null, list).findViewById(R.id.nickname)).getText().toString());
    }

    @Test
    public void aSwitchedOffModeIsOfferedOnlyBeforeARefresh() throws Exception {
        // Switched off before the first load, so the list offers the "模式已关闭" dialog as soon as it
        // opens.
        backend.user("13800000002").put("moodSwitch", 0);
        RadarMoodListActivity activity = openLoaded();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("模式已关闭", ((TextView) offer.findViewById(R.id.dialog_title)).getText().toString());
        Host.click(offer.findViewById(R.id.dialog_confirm));
        assertEquals(MoodSettingActivity.class.getName(), next(activity));

        // A refresh (here after the mood was changed elsewhere) offers it no more.
        backend.user("13800000002").put("mood", "换个心情");
        // The number of dialogs shown so far; the count staying the same after the refresh proves
        // that no dialog was shown again.
        int shown = ShadowDialog.getShownDialogs().size();
        activity.onRefresh();
        // The mood text lives in a header inside the ListView, so it is looked up under the list
        // view.
        TextView myMood = (TextView) activity.findViewById(R.id.list).findViewById(R.id.mood_text);
        Host.idleUntil(() -> myMood.getText().toString().equals("换个心情"));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aFirstVisitWritesAMoodFirstOrLeaves() {
        // 小蓝 has never written a mood.
        Host.login("13800000001", "123456");
        RadarMoodListActivity activity = Robolectric.buildActivity(RadarMoodListActivity.class).setup().get();
        // peek leaves the launch in place, so the get on the next line still finds it.
        Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult update = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MoodUpdateActivity.class.getName(), update.intent.getComponent().getClassName());
        assertEquals(1002, update.requestCode);
        // Cancelling the first mood update must finish the list screen.
        shadowOf(activity).receiveResult(update.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }
}
