/*
 * Exercises the accost tab in its RecyclerView form: the ad, the first page, pull-to-refresh,
 * follow counts updated by CancelFollowEvent, label filtering, endless loading to the last page
 * and the back-to-top button. setUp logs in, builds MainActivity, opens the accost tab and takes
 * the last child of the scroll frame as the list. The helpers read counts and texts straight from
 * the adapter and its view holders. Adapter position 0 is a top row and the last position is the
 * footer.
 */
package com.lanririo.guimi.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanririo.guimi.Host;
import com.lanririo.guimi.R;
import com.lanririo.guimi.event.CancelFollowEvent;
import com.lanririo.guimi.event.IdPhotoLabelChangeEvent;
import com.lanririo.guimi.ui.MainActivity;
import com.lanririo.guimi.ui.widget.adapter.recycleViewEndlessAdapter.RecycleViewAdapterEndlessLoading;
import com.lanririo.guimi.vo.PersonalLable;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class IdPhotoRecycleFragmentTest {

    private BackendServer backend;
    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        backend = Host.startBackend();
        Host.login("13800000001", "123456");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.main_tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (((TextView) tabs.getChildAt(i)).getText().toString().equals("搭讪")) {
                Host.click(tabs.getChildAt(i));
            }
        }
        ViewGroup frame = (ViewGroup) activity.findViewById(R.id.scroll);
        // The list is the frame's last child, so the order of children in that frame decides which
        // view is tested.
        list = (RecyclerView) frame.getChildAt(frame.getChildCount() - 1);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Photos in the grid (the top row and the footer aside). */
    private int photos() {
        // Subtracts 2, one for the top row and one for the footer.
        return list.getAdapter().getItemCount() - 2;
    }

    private String footerText() {
        // The footer is read through the adapter's own holder, so this works even when the footer
        // is off screen.
        return ((TextView) ((RecycleViewAdapterEndlessLoading) list.getAdapter()).footer.itemView.findViewById(R.id.state))
                .getText().toString();
    }

    private String followText(int photo) {
        // Adds 1 to skip the top row; findViewHolderForAdapterPosition gives null for a row that
        // is not laid out, so only photos on screen can be read.
        return ((TextView) list.findViewHolderForAdapterPosition(photo + 1).itemView.findViewById(R.id.iip_follow_num))
                .getText().toString();
    }

    @Test
    public void showsTheAdAndTheFirstPageThenFollowsTheEvents() {
        // Waits for both the first page and the ad.
        Host.idleUntil(() -> photos() == 15 && activity.findViewById(R.id.layout_ad).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.loading_layout).getVisibility());
        assertEquals("8人关注", followText(0));

        // A pull down the grid reloads it.
        ViewGroup pull = (ViewGroup) activity.findViewById(R.id.pull_refresh_layout);
        long now = SystemClock.uptimeMillis();
        // Down at y 10, then moves to 60 and 400: a downward pull of 390 pixels, which the next
        // assertion shows starts a refresh.
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 60, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 400, 0));
        // The refresh header is the pull layout's first child.
        TextView header = (TextView) pull.getChildAt(0);
        assertEquals("正在刷新…", header.getText().toString());
        // The header hides when the reload ends, and the page size stays 15.
        Host.idleUntil(() -> header.getVisibility() == View.GONE);
        assertEquals(15, photos());

        EventBus.getDefault().post(new CancelFollowEvent("1000002", true));
        // The event for 1000002 must lower the first photo's count from 8 to 7 without any reload.
        Host.idleUntil(() -> followText(0).equals("7人关注"));

        // The chosen label goes with the request: the server answers only its photos.
        EventBus.getDefault().post(new IdPhotoLabelChangeEvent(new PersonalLable(1, "萝莉"), " ", 0));
        Host.idleUntil(() -> photos() == 7);
        // All 7 photos fit in one page, so the footer already says there is no more.
        assertEquals("没有更多了", footerText());
    }

    @Test
    public void loadsMoreToTheLastPageAndGoesBackToTop() {
        Host.idleUntil(() -> photos() == 15);
        View backTop = activity.findViewById(R.id.accost_back_top);
        // Scrolling to the last position brings the footer on screen, which asks for the next
        // page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Host.idleUntil(() -> photos() == 20);
        // A second scroll to the end, now at 20 photos, asks again; the footer then shows there is
        // no more and back-to-top appears.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Host.idleUntil(() -> footerText().equals("没有更多了") && backTop.getVisibility() == View.VISIBLE);

        Host.click(backTop);
        Host.idleUntil(() -> backTop.getVisibility() == View.GONE);
        // After the jump, the first photo has a view holder again, and no photos were dropped.
        assertTrue(list.findViewHolderForAdapterPosition(1) != null);
        assertEquals(20, photos());
    }
}
