/*
 * Checks the label filter screen, which opens with the intent_label and resource_page extras.
 * setUp registers the Events subscriber on the default EventBus and tearDown unregisters it, so
 * each test sees only the events its own confirmations post. labels flattens a grid's adapter into
 * one string of label plus server type for single-line comparison. Tests set vipPermission on the
 * backend user before logging in, then check the grids, the preselected position, the result
 * intent and the posted events.
 */
package com.lanririo.guimi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.lanririo.guimi.Host;
import com.lanririo.guimi.R;
import com.lanririo.guimi.event.IdPhotoLabelChangeEvent;
import com.lanririo.guimi.event.RadarFilterChangedEvent;
import com.lanririo.guimi.ui.widget.adapter.RadarFilterAdapter;
import com.lanririo.guimi.util.GridViewUtil;
import com.lanririo.guimi.vo.PersonalLable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class RadarSearchFilterActivityTest {

    private BackendServer backend;
    /**
     * JUnit creates a new test instance for each test, so this list starts empty in every test.
     */
    private final Events events = new Events();

    public static class Events {
        final List<Object> posted = new ArrayList<>();

        @Subscribe
        public void onFilter(RadarFilterChangedEvent event) {
            posted.add(event);
        }

        @Subscribe
        public void onIdPhotoLabel(IdPhotoLabelChangeEvent event) {
            posted.add(event);
        }
    }

    @Before
    public void setUp() throws Exception {
        backend = Host.startBackend();
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
        backend.stop();
    }

    private static RadarSearchFilterActivity open(PersonalLable label, int page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RadarSearchFilterActivity.class)
                .putExtra("intent_label", label).putExtra("resource_page", page);
        return Robolectric.buildActivity(RadarSearchFilterActivity.class, intent).setup().get();
    }

    private static String labels(GridView grid) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            PersonalLable label = (PersonalLable) grid.getAdapter().getItem(i);
            // A label "全部" with server type 0 becomes "全部0 "; the trailing space is trimmed, and
            // an empty grid gives "".
            text.append(label.lable).append(label.serverType).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void aVipChoosesAVipLabelAndTheRadarIsTold() throws Exception {
        // Sets bit 32, the VIP bit the second test names, before login, so the VIP section is
        // shown.
        backend.user("13800000001").put("vipPermission", 32);
        Host.login("13800000001", "123456");
        RadarSearchFilterActivity activity = open(new PersonalLable(0, "全部"), 0);
        GridView community = (GridView) activity.findViewById(R.id.arsf_gv_com);
        GridView vip = (GridView) activity.findViewById(R.id.arsf_gv_vip);

        // 小蓝 is a woman: the men's labels.
        assertEquals("全部0 大叔1 暖男1 肌肉1 文艺1 幽默1 阳光1", labels(community));
        // The label passed in, "全部", is preselected at its position in the community grid, which
        // is 0.
        assertEquals(0, ((RadarFilterAdapter) community.getAdapter()).getSelectedPosition());
        // The grid's height is set to a positive value, not left as a wrap or match constant.
        assertTrue(community.getLayoutParams().height > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.arsf_layout_vip).getVisibility());
        assertEquals("VIP会员2 已认证4 有玩具5 不限0 有心情6 天使3", labels(vip));

        // Picking position 1 in the VIP grid clears the community selection to -1, so only one
        // label is selected across both grids.
        vip.performItemClick(null, 1, 1);
        assertEquals(-1, ((RadarFilterAdapter) community.getAdapter()).getSelectedPosition());
        Host.click(activity.getTitleBar().getRightButton());
        // Opened from page 0, confirming sets RESULT_OK with the chosen label and also posts
        // RadarFilterChangedEvent.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        PersonalLable chosen = (PersonalLable) shadowOf(activity).getResultIntent().getSerializableExtra("intent_label");
        assertEquals("已认证", chosen.lable);
        assertEquals(4, chosen.serverType);
        assertTrue(events.posted.get(0) instanceof RadarFilterChangedEvent);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutTheVipBitOnlyCommunityLabelsAndTheIdPhotoPageIsTold() {
        // 阿木 is a man without the VIP bit 32.
        Host.login("13800000002", "654321");
        assertEquals(View.GONE, open(new PersonalLable(0, "全部"), 0).findViewById(R.id.arsf_layout_vip).getVisibility());

        // Page 1 with "萝莉", which is at index 2 of this account's community labels, so it is
        // preselected there.
        RadarSearchFilterActivity activity = open(new PersonalLable(1, "萝莉"), 1);
        GridView community = (GridView) activity.findViewById(R.id.arsf_gv_com);
        assertEquals("全部0 御姐1 萝莉1 文艺1 清纯1 性感1 知性1", labels(community));
        assertEquals(2, ((RadarFilterAdapter) community.getAdapter()).getSelectedPosition());
        // Position 3 is "文艺" in the list asserted above.
        community.performItemClick(null, 3, 3);
        Host.click(activity.getTitleBar().getRightButton());
        // On page 1 confirming sets no result intent; the choice travels only in the
        // IdPhotoLabelChangeEvent.
        assertNull(shadowOf(activity).getResultIntent());
        assertEquals("文艺", ((IdPhotoLabelChangeEvent) events.posted.get(0)).label.lable);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void confirmWithNothingSelectedKeepsTheFilter() throws Exception {
        // 阿木 has no VIP section, and 小蓝 sees men's labels only: neither label is offered.
        Host.login("13800000002", "654321");
        // A label that is not in any offered grid leaves nothing selected, so confirming only
        // finishes the screen.
        RadarSearchFilterActivity noVip = open(new PersonalLable(1, "已认证"), 2);
        Host.click(noVip.getTitleBar().getRightButton());
        // The second case: a VIP account given a label taken from the other sex's list, also
        // opened on page 0.
        backend.user("13800000001").put("vipPermission", 32);
        Host.login("13800000001", "123456");
        RadarSearchFilterActivity vip = open(new PersonalLable(0, "萝莉"), 0);
        Host.click(vip.getTitleBar().getRightButton());
        assertTrue(noVip.isFinishing() && vip.isFinishing());
        assertNull(shadowOf(vip).getResultIntent());
        assertTrue(events.posted.isEmpty());
    }

    @Test
    public void columnSpacingDoesNotShortenTheGrid() {
        Host.login("13800000002", "654321");
        GridView community = (GridView) open(new PersonalLable(0, "全部"), 0).findViewById(R.id.arsf_gv_com);
        int height = community.getLayoutParams().height;
        community.setHorizontalSpacing(12);
        Host.idleUntil(() -> community.getHorizontalSpacing() == 12);
        // Recomputing the height with GridViewUtil after the horizontal spacing changes must give
        // the same height that was set when the screen opened.
        assertEquals(height, GridViewUtil.measureGridHeight(community, (RadarFilterAdapter) community.getAdapter(), 3));
    }
}
