/*
 * Opens the feedback detail screen for ticket id "1" and waits until the ticket content has
 * loaded. It then checks the heading, the time and the hidden third picture slot, and it checks
 * that the replies appear on screen in order. A tap on the second picture must start the gallery
 * at index 1, with picture URIs served from the backend's files. A tap on the staff reply's row
 * must give focus to the reply input.
 */
package com.lanririo.guimi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanririo.guimi.Host;
import com.lanririo.guimi.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackDetailInfoActivityTest {

    private BackendServer backend;

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void showsTheTicketAndItsRepliesAndAStaffReplyOpensTheInput() throws Exception {
        backend = Host.startBackend();
        Host.login("13800000001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackDetailInfoActivity.class)
                .putExtra("feedback_id", "1");
        FeedbackDetailInfoActivity activity = Robolectric.buildActivity(FeedbackDetailInfoActivity.class, intent).setup().get();
        TextView content = (TextView) activity.findViewById(R.id.hfd_contet);
        // Loading is asynchronous; non-empty content shows the ticket has arrived.
        Host.idleUntil(() -> content.getText().length() > 0);

        assertEquals("#器具问题反馈", ((TextView) activity.findViewById(R.id.hfd_class)).getText().toString());
        assertEquals("2026-12-01 10:20", ((TextView) activity.findViewById(R.id.hfd_time)).getText().toString());
        // Only the first two picture slots are used; the third stays gone.
        assertEquals(View.GONE, activity.findViewById(R.id.hfd_img_3).getVisibility());
        // Replies render after the ticket, so a second wait is needed before their text is on
        // screen.
        Host.idleUntil(() -> Host.screenText(activity).contains("客服\n您好，请确认手机蓝牙已打开。\n小蓝\n打开了，还是不行。"));

        // A tap on the second picture opens the gallery there, with both pictures.
        activity.findViewById(R.id.hfd_img_2).performClick();
        Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The index is zero-based, so 1 is the tapped second picture.
        assertEquals(1, gallery.getIntExtra(DraweeGalleryActivity.EXTRA_INDEX, -1));
        ArrayList<Uri> pictures = gallery.getParcelableArrayListExtra(DraweeGalleryActivity.EXTRA_URIS);
        assertEquals(backend.url() + "files/ad_id_photo.png", pictures.get(1).toString());

        // Rows: the pull header, the ticket, then the replies; the first reply is the staff's.
        ListView list = (ListView) activity.findViewById(R.id.hfd_contet).getParent().getParent();
        // Position 2 skips the pull header at 0 and the ticket at 1 and lands on the first reply.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertTrue(activity.inputView.hasFocus());
    }
}
