/*
 * Robolectric tests for the task detail screen, reached the way a user reaches it: from the list
 * of growth tasks on the home screen's first tab. openTask builds MainActivity, waits for the list
 * to fill, scrolls to the end, finds the row by its name text and clicks it, then returns the
 * activity Host.startNext gives back. The test logs in as two users in turn to check the progress
 * text, the experience with and without the VIP multiplier, and the task picture resource.
 */
package com.lanririo.guimi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanririo.guimi.Host;
import com.lanririo.guimi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class TaskDetailsActivityTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = Host.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Taps a task row of the growth centre (the home screen's first tab) and opens its detail. */
    private static Activity openTask(String taskName) throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) home.findViewById(R.id.ag_listview);
        // More than one entry means the backend's tasks have reached the adapter.
        Host.idleUntil(() -> list.getAdapter().getCount() > 1);
        // The daily tasks are below the fold: scroll down first.
        list.setSelection(list.getAdapter().getCount() - 1);
        // Idling the main looper lets the list lay out the rows for the new selection before its
        // children are searched.
        shadowOf(Looper.getMainLooper()).idle();
        // Only laid-out children are searched, so a task that is not on screen after the scroll
        // ends in the AssertionError. Rows without a name view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.ligc_task_name);
            if (name != null && name.getText().toString().equals(taskName)) {
                Host.click(list.getChildAt(i));
                return Host.startNext();
            }
        }
        throw new AssertionError("no row " + taskName);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int image(Activity activity) {
        // Compares by the resource the image's drawable was created from, which the shadow
        // records.
        return shadowOf(((ImageView) activity.findViewById(R.id.atd_task_detail)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheTaskWithItsPictureAndTheVipBonus() throws Exception {
        // 阿木 has the VIP bit 4096: his experience shows the x1.2 bonus.
        Host.login("13800000002", "654321");
        Activity limited = openTask("首次连接设备");
        assertEquals("任务详情", text(limited, R.id.title_text));
        assertEquals("首次连接设备", text(limited, R.id.atd_task_name));
        assertEquals("完成情况：0/1", text(limited, R.id.atd_task_schedule));
        assertEquals("获得经验：0x1.2", text(limited, R.id.atd_task_experience));
        assertEquals(R.drawable.new_connect_dev, image(limited));
        // The title bar's left view closes the detail screen.
        Host.click(limited.findViewById(R.id.left_view));
        assertTrue(limited.isFinishing());

        // 小蓝 has no VIP bits; a daily task counted without a maximum shows the server's total.
        Host.login("13800000001", "123456");
        Activity daily = openTask("评论动态");
        assertEquals("完成情况：2/5", text(daily, R.id.atd_task_schedule));
        assertEquals("获得经验：4", text(daily, R.id.atd_task_experience));
        assertEquals(R.drawable.post_comment, image(daily));
    }
}
