/*
 * Tests the screen on which a remote partner drives the login user's connected toy, checking the
 * toy's writes, the screen's texts, the unread badge and how the session ends. Each test gets a
 * fresh backend and relay from Host and Remote, and tears both down afterwards. session() must run
 * before open(): it opens a session through the relay and installs its packet as
 * BluetoothContext's current packet, and without that packet the screen finishes as soon as it
 * opens. Timed steps are checked by advancing the main looper's clock with runFor rather than by
 * waiting in real time.
 */
package com.lanririo.guimi.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hyphenate.chat.EMServerStandIn;
import com.lanririo.guimi.Host;
import com.lanririo.guimi.R;
import com.lanririo.guimi.Remote;
import com.lanririo.guimi.Screens;
import com.lanririo.guimi.Toy;
import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.remote.model.CrlPacket;
import com.lanririo.guimi.remote.model.Packet;
import com.lanririo.guimi.vo.Userinfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import standin.backend.BackendServer;
import standin.relay.RelayServer;

/** The login user's toy driven by the partner, whose phone the relay stand-in plays. */
@RunWith(RobolectricTestRunner.class)
public class AcceptControlledActivityTest {

    private BackendServer backend;
    private RelayServer relay;

    @Before
    public void setUp() throws Exception {
        backend = Host.startBackend();
        // Remote.setUp is given the running backend, so the backend has to start first.
        relay = Remote.setUp(backend);
    }

    @After
    public void tearDown() throws Exception {
        Remote.tearDown(relay, backend);
    }

    /** A session with the partner, the app's current packet, as the screen is given it. */
    private RelayServer.Phone session() throws Exception {
        // The partner's phone is taken before the invite goes out so that it can receive the
        // invite.
        RelayServer.Phone partner = Remote.partner(relay);
        CrlPacket invite = new CrlPacket();
        invite.setAction(Packet.Action.invite);
        invite.setToAiaiNum(Remote.PARTNER);
        // The invite goes out through the app's own remote controller, the same path the app uses.
        BluetoothContext.getInstance().getRemoteController().sendPacket(invite);
        // The first packet the partner receives is the invite, and its sessionId names the session
        // that every later packet belongs to.
        String id = partner.next().getString("sessionId");
        partner.send("{\"action\":\"accept\",\"sessionId\":\"" + id + "\"}");
        // The reply to the accept is read and thrown away, so a test's later partner.next() sees
        // the packets the screen sends, such as the close in the second test.
        partner.next();
        CrlPacket session = new CrlPacket();
        session.setSessionId(id);
        session.setFromAiaiNum(Remote.ME);
        session.setToAiaiNum(Remote.PARTNER);
        // This packet is what the screen runs on: it carries the session id and both numbers, with
        // ME as sender and PARTNER as receiver.
        BluetoothContext.getInstance().setCurrentPacket(session);
        return partner;
    }

    private static AcceptControlledActivity open() {
        // The partner's Userinfo comes from JSON with number 1000002, which the title bar shows on
        // the left.
        Userinfo partner = new Gson().fromJson("{\"aiaiNum\":\"1000002\",\"nickName\":\"阿木\"}", Userinfo.class);
        // The Serializable cast picks the Serializable overload of putExtra for the Userinfo
        // extra.
        return Screens.open(AcceptControlledActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AcceptControlledActivity.class).putExtra("session_token", "t1").putExtra("Userinfo", (java.io.Serializable) partner));
    }

    private static String text(AcceptControlledActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Advances the main looper's clock by ms and runs every task due by then, so a step can be
     * checked exactly on either side of its boundary.
     */
    private static void runFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void thePartnersPacketsDriveTheToyUntilTheSessionCloses() throws Exception {
        // The toy is connected before the screen opens, so the screen finds a toy to write to.
        Toy toy = new Toy("AIAI-9", "00:11:22:33:44:55").connect();
        RelayServer.Phone partner = session();
        AcceptControlledActivity screen = open();
        // The left and right user texts hold the partner's and the login user's numbers, followed
        // by the label of the disconnect button.
        assertEquals("1000002 1000001 断开", screen.getTitleBar().getLeftUserText().getText() + " "
                + screen.getTitleBar().getRightUserText().getText() + " " + screen.getTitleBar().getRightText().getText());
        assertEquals("阿木 小蓝 阿木 邀请你一起玩，准备好了吗？", text(screen, R.id.txt_controll_nickname) + " "
                + text(screen, R.id.txt_device_nickname) + " " + text(screen, R.id.txt_tip));

        // An interaction mode reaches the toy as its standard mode.
        partner.send("{\"action\":\"control\",\"model\":\"xaiaif_interaction_3\"}");
        // Before the first control packet toy.written() is null, so any write at all means the
        // packet has reached the toy.
        Host.idleUntil(() -> toy.written() != null);
        assertArrayEquals(new byte[]{0x03, 0}, toy.written());
        assertEquals("一起玩模式", text(screen, R.id.txt_tip));

        // Music steps its strengths across 3000 ms when the packet gives no time.
        partner.send("{\"action\":\"control\",\"model\":\"aiai_music\",\"musicValues\":\"10,20,30\"}");
        // The earlier write still starts with 0x03, so the wait keys on the first byte changing to
        // 0x30 rather than on any write.
        Host.idleUntil(() -> toy.written()[0] == 0x30);
        assertArrayEquals(new byte[]{0x30, 10}, toy.written());
        assertEquals("音乐模式", text(screen, R.id.txt_tip));
        // Three strengths spread over 3000 ms give 1000 ms each: 10 still holds at 999 ms, 20
        // arrives at 1000 ms and 30 at 2000 ms.
        runFor(999);
        assertEquals(10, toy.written()[1]);
        runFor(1);
        assertEquals(20, toy.written()[1]);
        runFor(1000);
        assertEquals(30, toy.written()[1]);

        partner.send("{\"action\":\"close\"}");
        Host.idleUntil(() -> screen.findViewById(R.id.dialog_action_alert).getVisibility() == View.VISIBLE);
        // Closing zeroes both bytes on the toy and clears the current packet before the alert
        // appears.
        assertArrayEquals(new byte[]{0, 0}, toy.written());
        assertNull(BluetoothContext.getInstance().getCurrentPacket());
        assertEquals("互动结束 对方已结束互动", text(screen, R.id.dialog_txt_title) + " " + text(screen, R.id.dialog_txt_content));
        Host.click(screen.findViewById(R.id.dialog_btn_ok));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theBadgeFollowsThePartnersMessagesTheSlideOpensTheChatAndTheRightButtonEnds() throws Exception {
        // With no session installed, the screen finishes at once; closeAll clears it away before
        // the real session is set up.
        assertTrue(open().isFinishing());
        Screens.closeAll();
        RelayServer.Phone partner = session();
        AcceptControlledActivity screen = open();

        // The partner's chat account messages the login user's chat account, which shows the badge
        // and sends NEW_REMOTE_MESSAGE_RECEIVE as the latest broadcast.
        EMServerStandIn.peerSendsText("aiai1000002", "aiai1000001", "在吗");
        Host.idleUntil(() -> screen.findViewById(R.id.unread_message).getVisibility() == View.VISIBLE);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.lanririo.guimi.action.NEW_REMOTE_MESSAGE_RECEIVE", sent.get(sent.size() - 1).getAction());
        // Another sender's message that the chat store does not hold: nothing to tell.
        screen.sendOrderedBroadcast(new Intent("com.lanririo.guimi.action.NEW_MESSAGE_RECEIVE")
                .putExtra("from", "aiai1000003").putExtra("msgid", "unknown"), null);
        // Runs the ordered broadcast to completion before the swipe, so anything it changes is
        // done by then.
        shadowOf(Looper.getMainLooper()).idle();

        View chat = screen.findViewById(R.id.chat);
        long now = SystemClock.uptimeMillis();
        // A horizontal swipe from 90% to 20% of the chat view's width, at the same height and
        // within 100 ms, opens the chat with the partner.
        chat.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, chat.getWidth() * 0.9f, 10, 0));
        chat.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, chat.getWidth() * 0.2f, 10, 0));
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName() + " 1000002", opened.getComponent().getClassName() + " "
                + ((Userinfo) opened.getParcelableExtra("Userinfo")).getAiaiNum());
        // The chat shows the message: the badge goes.
        Screens.open(ChatActivity.class, opened);
        Host.idleUntil(() -> screen.findViewById(R.id.unread_message).getVisibility() == View.GONE);

        // Back alone does not close the session; only the title bar's right button does.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        Host.click(screen.getTitleBar().getRightButton());
        // This read sees the close because session() has already consumed the reply to the accept.
        assertEquals("close", partner.next().getString("action"));
        assertTrue(screen.isFinishing());
    }
}
