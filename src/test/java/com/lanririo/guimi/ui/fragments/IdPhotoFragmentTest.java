/*
 * Checks the accost tab's list view, a StaggeredGridView: it loads a first page of 15 photos,
 * pages on when dragged to its end, and reloads with a label chosen over the event bus.
 * openAndDragToTheEnd does the shared work: it starts the backend, logs in, opens the tab, waits
 * for the loading layout to hide and drags the grid far upward. Each test then waits for the count
 * the backend should give. Counts subtract the header and footer views, since the adapter includes
 * them.
 */
package com.lanririo.guimi.ui.fragments;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.lanririo.guimi.Host;
import com.lanririo.guimi.R;
import com.lanririo.guimi.event.IdPhotoLabelChangeEvent;
import com.lanririo.guimi.ui.MainActivity;
import com.lanririo.guimi.vo.PersonalLable;

import org.greenrobot.eventbus.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class IdPhotoFragmentTest {

    private BackendServer backend;

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Opens the list tab of the accost tab, waits for its first page and drags it to its end. */
    private StaggeredGridView openAndDragToTheEnd() throws Exception {
        backend = Host.startBackend();
        Host.login("13800000001", "123456");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.main_tabs);
        // Tabs are found by their text, not their position, and every child is cast to TextView.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (((TextView) tabs.getChildAt(i)).getText().toString().equals("搭讪")) {
                Host.click(tabs.getChildAt(i));
            }
        }
        // Switches the accost tab to its list form before the grid is looked up.
        Host.click(activity.findViewById(R.id.accost_tab_list));
        StaggeredGridView grid = (StaggeredGridView) activity.findViewById(R.id.scroll);
        View loading = activity.findViewById(R.id.loading_layout);

        // The loading layout hides once the first page has arrived.
        Host.idleUntil(() -> loading.getVisibility() == View.GONE);
        assertEquals(15, grid.getAdapter().getCount() - grid.getHeaderViewsCount() - grid.getFooterViewsCount());

        // A finger drags the grid up to its end.
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        // Moves from y 290 to -2990 in steps of 10, well past the grid's height, so its last items
        // come into view and the next page is requested.
        for (int y = 290; y > -3000; y -= 10) {
            grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, -3000, 0));
        return grid;
    }

    @Test
    public void theListTabLoadsItsPhotosThenPagesByPublishTime() throws Exception {
        StaggeredGridView grid = openAndDragToTheEnd();
        // The second page takes the total from 15 to 20.
        Host.idleUntil(() -> grid.getAdapter().getCount() - grid.getHeaderViewsCount() - grid.getFooterViewsCount() == 20);
        // allcount 20 is reached: the footer says there is no more.
        View footer = grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid);
        assertEquals("没有更多了", ((TextView) footer.findViewById(R.id.state)).getText().toString());
    }

    @Test
    public void aLabelChosenWhileAPageLoadsShowsItsPhotos() throws Exception {
        StaggeredGridView grid = openAndDragToTheEnd();
        // The label arrives while the next page loads; the grid must end with that label's 7
        // photos and no leftovers from paging.
        EventBus.getDefault().post(new IdPhotoLabelChangeEvent(new PersonalLable(1, "萝莉"), " ", 0));
        Host.idleUntil(() -> grid.getAdapter().getCount() - grid.getHeaderViewsCount() - grid.getFooterViewsCount() == 7);
    }
}
