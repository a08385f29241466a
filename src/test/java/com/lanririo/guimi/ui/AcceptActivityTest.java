package com.lanririo.guimi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lanririo.guimi.Host;
import com.lanririo.guimi.R;
import com.lanririo.guimi.Remote;
import com.lanririo.guimi.Screens;
import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.bluetooth.RemoteBluetoothController;
import com.lanririo.guimi.event.CloseVideoCallActivityEvent;
import com.lanririo.guimi.event.CloseVoiceCallActivityEvent;
import com.lanririo.guimi.remote.model.CrlPacket;
import com.lanririo.guimi.remote.model.Packet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.backend.BackendServer;
import standin.relay.RelayServer;

/** An invitation to play together, from the partner's phone through the relay stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AcceptActivityTest {

    private BackendServer backend;
    private RelayServer relay;
    /**
     * Counts both kinds of close-call event, but only those posted after a test registers.
     */
    private int closeEvents;

    @Before
    public void setUp() throws Exception {
        // The ring turns for ever: the clock runs only when the test says.
        ShadowChoreographer.setPaused(true);
        backend = Host.startBackend();
        relay = Remote.setUp(backend);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        Remote.tearDown(relay, backend);
    }

    @Subscribe
    public void onCloseVoice(CloseVoiceCallActivityEvent event) {
        closeEvents++;
    }

    @Subscribe
    public void onCloseVideo(CloseVideoCallActivityEvent event) {
        closeEvents++;
    }

    private static String status(JSONObject packet) throws Exception {
        // optString gives an empty string for a missing message, so an ok answer reads
        // "accept_status ok " with a trailing space.
        return packet.getString("action") + " " + packet.getString("status") + " " + packet.optString("message");
    }

    @Test
    public void anAcceptedInvitationOpensTheChatWithTheInviterInTheSession() throws Exception {
        // The main screen opens the relay link itself, so Remote.partner finds ME online and does
        // not connect again.
        Screens.open(MainActivity.class);
        Remote.until(() -> relay.isOnline(Remote.ME));
        RelayServer.Phone partner = Remote.partner(relay);
        partner.send(Remote.INVITE);
        AcceptActivity accept = Remote.next(AcceptActivity.class);
        // The screen text holds the partner's remark, the partner's number, the invitation and
        // both buttons, in that order.
        Remote.until(() -> Host.screenText(accept).contains("木头\n1000002\n邀请你一起玩\n准备好了\n拒绝\n"));
        // The ring is animating.
        assertNotNull(accept.findViewById(R.id.aa_img_circle).getAnimation());

        // Registered only now, so closeEvents counts just what the ready tap causes.
        EventBus.getDefault().register(this);
        Host.click(accept.findViewById(R.id.btn_ready));
        // The ready tap first starts PlayerService with its STOP action.
        assertEquals("com.lanririo.guimi.PlayerService.STOP",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
        JSONObject answer = partner.next();
        assertEquals("accept_status ok ", status(answer));
        // The answer carries deviceInfo, whose connectState the app sets to 4 here.
        assertEquals(4, answer.getJSONObject("deviceInfo").getInt("connectState"));

        ChatActivity chat = Remote.next(ChatActivity.class);
        CrlPacket session = BluetoothContext.getInstance().getCurrentPacket();
        // The app's session carries the sessionId the partner received, with ME as sender and
        // PARTNER as receiver.
        assertEquals(answer.getString("sessionId") + " 1000001 1000002",
                session.getSessionId() + " " + session.getFromAiaiNum() + " " + session.getToAiaiNum());
        // One close event for voice calls and one for video calls.
        assertEquals(2, closeEvents);
        assertTrue(accept.isFinishing());
        // The left user name is the partner's remark.
        assertEquals("木头 小蓝", chat.getTitleBar().getLeftUserText().getText() + " " + chat.getTitleBar().getRightUserText().getText());
    }

    @Test
    public void anInvitationIsRefusedByTapOrByTimeCancelledByTheInviterOrAcceptedAtOnceForAnOrder() throws Exception {
        // Four invitations in turn, with Screens.closeAll between them so each AcceptActivity ends
        // before the next one is read.
        RelayServer.Phone partner = Remote.partner(relay);
        partner.send(Remote.INVITE);
        Host.click(Remote.next(AcceptActivity.class).findViewById(R.id.btn_refuse));
        assertEquals("accept_status error 对方拒绝了邀请", status(partner.next()));
        Screens.closeAll();

        partner.send(Remote.INVITE);
        AcceptActivity unanswered = Remote.next(AcceptActivity.class);
        // The clock moves only here: 59 s leave the screen open and one more second refuses the
        // invitation, so the limit is 60 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertTrue(!unanswered.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("accept_status error 对方拒绝了邀请", status(partner.next()));
        assertTrue(unanswered.isFinishing());
        Screens.closeAll();

        partner.send(Remote.INVITE);
        AcceptActivity cancelled = Remote.next(AcceptActivity.class);
        partner.send("{\"action\":\"cancel\"}");
        // The inviter's cancel is shown in a dialog.
        Remote.until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("连接失败 对方取消了邀请", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText()
                + " " + ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText());
        // The test waits for the screen to finish after this broadcast.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.lanririo.guimi.action.IN_REMOTE_CONTROL"));
        Remote.until(cancelled::isFinishing);
        Screens.closeAll();

        // Replacing the only closing brace adds didiId D42. With it, the app accepts without a tap
        // and opens the chat.
        partner.send(Remote.INVITE.replace("}", ",\"didiId\":\"D42\"}"));
        Remote.next(AcceptActivity.class);
        assertEquals("accept_status ok ", status(partner.next()));
        Remote.next(ChatActivity.class);
        assertEquals("D42", BluetoothContext.getInstance().getCurrentPacket().getDidiId());
    }

    @Test
    public void anUnreadableInvitationClosesAndReadyTappedWhileDisconnectedCanBeTappedAgain() throws Exception {
        RelayServer.Phone partner = Remote.partner(relay);
        // The content "?" is no invitation the screen can read, so it finishes as soon as it is
        // built.
        Intent unreadable = new Intent(RuntimeEnvironment.getApplication(), AcceptActivity.class)
                .putExtra("action_content", "?").putExtra("didi_order_no", "D1");
        assertTrue(Screens.open(AcceptActivity.class, unreadable).isFinishing());

        // The inviter's details never come (the server is gone), and the link to the relay drops.
        backend.stop();
        partner.send(Remote.INVITE);
        AcceptActivity accept = Remote.next(AcceptActivity.class);
        RemoteBluetoothController app = BluetoothContext.getInstance().getRemoteController();
        app.disconnect();
        // While disconnected, the ready button stays on screen, and the dialog's OK button brings
        // the link back.
        Host.click(accept.findViewById(R.id.btn_ready));
        assertEquals(View.VISIBLE, accept.findViewById(R.id.btn_ready).getVisibility());
        Host.click(accept.findViewById(R.id.dialog_btn_ok));
        Remote.until(app::isConnected);
        Host.click(accept.findViewById(R.id.btn_ready));
        // The second tap, with the link up, sends accept.
        assertEquals(Packet.Action.accept, app.getCurrentPacket().getAction());
    }
}
