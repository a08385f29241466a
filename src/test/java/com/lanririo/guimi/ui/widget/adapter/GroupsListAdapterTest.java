/*
 * Checks the rows that the group list adapter builds inside a real ListView. Each row shows the
 * group's title, member count and description. A badge reads as joined or applying, each with its
 * own background colour, and the badge is hidden when neither flag is set.
 */
package com.lanririo.guimi.ui.widget.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanririo.guimi.R;
import com.lanririo.guimi.vo.GroupInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GroupsListAdapterTest {

    /**
     * Every group has the same member count of 12 and a description built from its title, so the
     * expected texts follow from the title alone.
     */
    private static GroupInfo group(String title, boolean joined, boolean applying) {
        GroupInfo group = new GroupInfo();
        group.title = title;
        group.url = "";
        group.hasInGroup = joined;
        group.hasApply = applying;
        group.currentNumber = 12;
        group.description = title + "的群";
        return group;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowTheGroupAndItsOwnJoinedOrApplyingBadge() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        activity.setContentView(list);
        list.setAdapter(new GroupsListAdapter(Arrays.asList(group("甲", true, false), group("乙", false, true),
                group("丙", false, false)), activity));
        // Measuring and laying out by hand at 480 x 800 makes the ListView create its child rows
        // without waiting for a looper pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        View joined = list.getChildAt(0);
        assertEquals("甲", text(joined, R.id.agl_tv_title));
        // The member line is a prefix followed by currentNumber.
        assertEquals("成员：12", text(joined, R.id.agl_tv_number));
        assertEquals("甲的群", text(joined, R.id.agl_tv_desc));
        assertEquals("已加入", text(joined, R.id.agl_tv_enter_state));
        // Each row keeps its own badge colour.
        assertEquals(Color.parseColor("#c159d2"), ((GradientDrawable) joined.findViewById(R.id.agl_tv_enter_state)
                .getBackground()).getColor().getDefaultColor());
        View applying = list.getChildAt(1);
        assertEquals("申请中", text(applying, R.id.agl_tv_enter_state));
        assertEquals(Color.parseColor("#5ac752"), ((GradientDrawable) applying.findViewById(R.id.agl_tv_enter_state)
                .getBackground()).getColor().getDefaultColor());
        // A group neither joined nor applying has its badge set to GONE.
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.agl_tv_enter_state).getVisibility());
    }
}
