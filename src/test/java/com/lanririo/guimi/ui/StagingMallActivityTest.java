/*
 * Robolectric tests for the instalment mall list, where goods are grouped by kind, paged in as the
 * list scrolls and reloaded by a pull, plus the cart badge and the title buttons. setUp starts the
 * backend, logs in and builds the activity. It then takes the pull frame and the RecyclerView that
 * is the frame's last child; the refresh header is the frame's first child. The helpers read the
 * adapter's count and footer and record its change notifications, so tests check both the rows
 * shown and the exact ranges the adapter reported.
 */
package com.lanririo.guimi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanririo.guimi.Host;
import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.widget.adapter.recycleViewEndlessAdapter.RecycleViewAdapterEndlessLoading;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class StagingMallActivityTest {

    private BackendServer backend;
    private StagingMallActivity activity;
    private ViewGroup frame;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        backend = Host.startBackend();
        Host.login("13800000001", "123456");
        // The activity is built after login, so its first requests run as that user.
        activity = Robolectric.buildActivity(StagingMallActivity.class).setup().get();
        frame = (ViewGroup) activity.findViewById(R.id.asm_recycle_view);
        // The list is the frame's last child; the pull test reads child 0 of the same frame as the
        // refresh header.
        list = (RecyclerView) frame.getChildAt(frame.getChildCount() - 1);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Goods rows now in the list (the top row, the kinds table and the footer aside). */
    private int goods() {
        // Example: 20 goods give an adapter item count of 23, so goods() returns 20.
        return list.getAdapter().getItemCount() - 3;
    }

    private String footerText() {
        // Reads the footer's state line through the adapter's footer holder; the paging test waits
        // for it to show the end-of-list text.
        return ((TextView) ((RecycleViewAdapterEndlessLoading) list.getAdapter()).footer.itemView.findViewById(R.id.state))
                .getText().toString();
    }

    /** The rows that the adapter tells the list of as removed (-) and inserted (+) from now on. */
    private List<String> notices() {
        List<String> notices = new ArrayList<>();
        // The observer is added at the time of the call, so earlier changes are not recorded. Only
        // removals and insertions are logged, in order, as strings such as "+22,5".
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onItemRangeRemoved(int start, int count) { notices.add("-" + start + "," + count); }
            public void onItemRangeInserted(int start, int count) { notices.add("+" + start + "," + count); }
        });
        return notices;
    }

    @Test
    public void loadsTheKindsThenPagesToTheEndOfTheKind() {
        Host.idleUntil(() -> goods() == 20);
        // Child 1 of the list is the nested kinds row, after the top row at child 0; its first
        // entry is the first kind.
        RecyclerView kinds = (RecyclerView) list.getChildAt(1);
        assertEquals("情趣玩具", ((TextView) kinds.getChildAt(0)).getText().toString());
        List<String> notices = notices();

        // Scrolling to the last position, the footer, asks for the next page, and five more goods
        // arrive. A second scroll finds nothing more: the footer shows its end text and the count
        // stays at 25. The single notice "+22,5" is the five new rows inserted after 2 top rows
        // and 20 goods.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Host.idleUntil(() -> goods() == 25);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Host.idleUntil(() -> footerText().equals("没有更多了"));
        assertEquals(25, goods());
        assertEquals("[+22,5]", notices.toString());
    }

    @Test
    public void aFailedPageIsAskedForAgainAndScrollingWaitsForTheAnswer() throws Exception {
        Host.idleUntil(() -> goods() == 20);
        // With the backend stopped, the next page request fails.
        backend.stop();
        // Scrolls to the end while the page asked for is on its way.
        list.scrollBy(0, 100000);
        list.scrollBy(0, -10);
        list.scrollBy(0, 10);
        // The three scrolls reach the end more than once while the request is out, yet pageIndex,
        // read by reflection, stays at 1, so only one page was asked for.
        assertEquals(1, (int) ReflectionHelpers.getField(activity, "pageIndex"));
        Host.idleUntil(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));

        // A fresh backend and a new login follow. Scrolling away from the end and back asks again
        // for the page that failed, which brings the count to 25.
        backend = Host.startBackend();
        Host.login("13800000001", "123456");
        list.scrollBy(0, -10);
        list.scrollBy(0, 10);
        Host.idleUntil(() -> goods() == 25);
    }

    @Test
    public void withoutKindsANoteAsksToLeave() {
        Host.idleUntil(() -> goods() == 20);
        backend.stop();
        // A second activity built while the backend is down cannot load its kinds, and confirming
        // the dialog it shows finishes it. The first activity loads its data beforehand, so only
        // the second screen meets the failure.
        StagingMallActivity second = Robolectric.buildActivity(StagingMallActivity.class).setup().get();
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));
        assertTrue(second.isFinishing());
    }

    @Test
    public void tappingAKindShowsItsGoodsAndPullingReloads() {
        Host.idleUntil(() -> goods() == 20);
        RecyclerView kinds = (RecyclerView) list.getChildAt(1);
        List<String> notices = notices();
        // Tapping the second kind replaces the 20 goods at position 2 with that kind's 3. The
        // adapter reports this as one removal followed by one insertion, and the kind's view is
        // marked selected.
        kinds.getChildAt(1).performClick();
        Host.idleUntil(() -> goods() == 3);
        assertEquals("[-2,20, +2,3]", notices.toString());
        assertTrue(kinds.getChildAt(1).isSelected());

        // A pull down the list reloads page 0 of the kind.
        long now = SystemClock.uptimeMillis();
        // All four events share one timestamp. The finger moves from y 10 to 400 in two steps, far
        // enough that releasing it starts a refresh and the header shows its refreshing text.
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 60, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 400, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 400, 0));
        TextView header = (TextView) frame.getChildAt(0);
        assertEquals("正在刷新…", header.getText().toString());
        // The header hides once the reload answers. The count is still 3, so page 0 of the same
        // kind was fetched.
        Host.idleUntil(() -> header.getVisibility() == View.GONE);
        assertEquals(3, goods());
    }

    @Test
    public void cartBadgeAndTheCartAndMyMallButtons() {
        TextView badge = (TextView) activity.findViewById(R.id.asm_tv_staging_mall_shopping_cart_number);
        // The badge shows the count from the backend; the two-digit value 12 uses the
        // multiple-digit red background resource.
        assertEquals("12", badge.getText().toString());
        assertEquals(R.drawable.shape_mall_red_point_multiple_bg, shadowOf(badge.getBackground()).getCreatedFromResId());

        activity.findViewById(R.id.asm_img_shopping_cart).performClick();
        assertEquals(ShoppingCartActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        activity.getTitleBar().getRightButton().performClick();
        assertEquals(MyMallInfoActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
