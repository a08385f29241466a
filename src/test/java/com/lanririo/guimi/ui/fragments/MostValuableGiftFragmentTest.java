/*
 * Checks the gift-notice list on the second main tab against a backend started for the test. A
 * logged-in user opens the tab and the first page of notices loads. The test then calls the
 * fragment's last-row hook, which loads the final page. The checks cover the screen text, the
 * adapter's row count including its trailing status row, and the fragment's noMoreData flag.
 */
package com.lanririo.guimi.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanririo.guimi.Host;
import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.MainActivity;
import com.lanririo.guimi.vo.GlobalMsg;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MostValuableGiftFragmentTest {

    /**
     * Each test starts this backend itself, and tearDown stops it.
     */
    private BackendServer backend;

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void pagesTheNoticesFromTheLastMessage() throws Exception {
        backend = Host.startBackend();
        Host.login("13800000001", "123456");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.main_tabs);
        // Child 1 of the tab bar is the second tab, the one that hosts this fragment.
        Host.click(tabs.getChildAt(1));
        MostValuableGiftFragment fragment = (MostValuableGiftFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        ListView list = (ListView) activity.findViewById(R.id.simple_list_view);

        // A page of 10 notices, newest first, and the "loading" row below them.
        int rows = list.getHeaderViewsCount();
        // The adapter count includes the header views, so the wait lasts until at least one row
        // beyond the headers has arrived.
        Host.idleUntil(() -> list.getAdapter().getCount() > rows);
        String screen = Host.screenText(activity);
        assertTrue(screen, screen.startsWith("最贵礼物\n阿木 送给 小蓝 一座城堡（52000金币）\n12-15 21:40\n"));
        // Header rows plus 10 notices plus one loading row; with no headers that is 0 + 10 + 1 =
        // 11.
        assertEquals(rows + 11, list.getAdapter().getCount());

        // The last row reached: the page after the last notice, which is the end.
        fragment.onLastItemVisible();
        // The last page holds two notices, and the loading row becomes the end row, so the count
        // is 10 + 2 + 1 = 13 past the headers.
        Host.idleUntil(() -> list.getAdapter().getCount() == rows + 13);
        assertEquals("木木 送给 小蓝 一顶皇冠（999金币）", ((GlobalMsg) list.getAdapter().getItem(rows + 11)).content);
        assertEquals("糖糖 送给 阿杰 一束玫瑰（1314金币）", ((GlobalMsg) list.getAdapter().getItem(rows + 10)).content);
        // The end row sits last, at index rows + 12, after the twelve notices at rows through rows
        // + 11.
        TextView footer = (TextView) list.getAdapter().getView(rows + 12, null, list);
        assertEquals("没有更多了", footer.getText().toString());
        // The flag is set once a page comes back with no further pages after it.
        assertTrue(fragment.noMoreData);
    }
}
