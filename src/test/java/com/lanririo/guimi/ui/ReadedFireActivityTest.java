/*
 * Checks the burn-after-reading picture viewer. setUp logs in, waits until the chat client is
 * connected, and writes an image file into the cache directory whose Uri open passes with the
 * message. received has the peer deliver an image message through EMServerStandIn.peerSends and
 * returns the copy stored by the chat manager. markedRead reads the readFireRead attribute from a
 * fresh stored copy each time, so it sees what the activity has written since.
 */
package com.lanririo.guimi.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMServerStandIn;
import com.lanririo.guimi.Host;
import com.lanririo.guimi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ReadedFireActivityTest {

    private BackendServer backend;
    private Uri picture;

    @Before
    public void setUp() throws Exception {
        backend = Host.startBackend();
        Host.login("13800000001", "123456");
        Host.idleUntil(() -> EMClient.getInstance().isConnected());
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Flag 0 is Base64.DEFAULT; the decoded bytes become the picture the viewer loads from
            // readfire_uri.
            out.write(Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC", 0));
        }
        picture = Uri.fromFile(png);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** A burn-after-reading picture the peer sent, as the chat store holds it. */
    private static EMMessage received() {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
        message.setFrom("aiai1000002");
        message.setTo("aiai1000001");
        EMServerStandIn.peerSends(message);
        return stored(message);
    }

    private ReadedFireActivity open(EMMessage message) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadedFireActivity.class)
                .putExtra("readfire_uri", picture).putExtra("message", message);
        return Robolectric.buildActivity(ReadedFireActivity.class, intent).setup().get();
    }

    private static void touch(View view, int action) {
        // A single-pointer event at (1, 1) with down and event times of 0 and no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        // The host shows no window, so the picture's view hears its visibility as a device's would.
        view.getRootView().findViewById(R.id.pic).onVisibilityAggregated(true);
    }

    private static boolean markedRead(EMMessage message) {
        return stored(message).getBooleanAttribute("readFireRead", false);
    }

    private static EMMessage stored(EMMessage message) {
        return EMClient.getInstance().chatManager().getMessage(message.getMsgId());
    }

    @Test
    public void thePictureShowsWhilePressedAndCountsDownThenBurns() {
        EMMessage message = received();
        ReadedFireActivity activity = open(message);
        View realPicture = activity.findViewById(R.id.rl_real_pic);
        touch(activity.findViewById(R.id.rl_read_fire), MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, realPicture.getVisibility());
        TextView count = (TextView) activity.findViewById(R.id.tv_count_down);
        // The countdown starts at "10", as the second test shows, so reaching "8" means two ticks
        // have passed while the picture was held, and the message must be marked read by then.
        Host.idleUntil(() -> "8".equals(count.getText().toString()));
        assertEquals(true, markedRead(message));

        touch(activity.findViewById(R.id.rl_read_fire), MotionEvent.ACTION_UP);
        // Releasing hides the real picture at once and shows the burnt layout in its place.
        assertEquals(View.GONE, realPicture.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_readed_fire).getVisibility());
        activity.finish();
    }

    @Test
    public void aTapBurnsItBeforeItComesAndTheReadMessageOpensBurnt() {
        EMMessage message = received();
        ReadedFireActivity activity = open(message);
        View cover = activity.findViewById(R.id.rl_read_fire);
        touch(cover, MotionEvent.ACTION_DOWN);
        touch(cover, MotionEvent.ACTION_UP);
        // The picture still comes and marks the message read; the stopped countdown does not start.
        Host.idleUntil(() -> markedRead(message));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_readed_fire).getVisibility());
        // The countdown text stays at its starting "10" because the tap stopped it before the
        // first tick.
        assertEquals("10", ((TextView) activity.findViewById(R.id.tv_count_down)).getText().toString());

        // The stored copy carries the read attribute, so the new viewer opens burnt, with the
        // press-to-view cover GONE.
        ReadedFireActivity again = open(stored(message));
        assertEquals(View.GONE, again.findViewById(R.id.rl_read_fire).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.rl_readed_fire).getVisibility());
        again.finish();
    }
}
