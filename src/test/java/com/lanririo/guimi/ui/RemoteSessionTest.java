/*
 * Checks a remote-control session started from the radar, with the partner's phone driven through
 * the relay server that Remote.setUp ties to the backend. inSession opens RemoteAuthActivity in
 * radar mode, reads the invite the relay forwarded to the partner, answers accept and returns the
 * ChatActivity that follows, after checking that BluetoothContext holds the invite's session id.
 * Tests then send the partner's JSON actions (control, close, didi) and check toy writes, the chat
 * background, dialogs and chat records. Only the billing test registers this class on EventBus,
 * while tearDown always unregisters it.
 */
package com.lanririo.guimi.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMServerStandIn;
import com.hyphenate.chat.EMTextMessageBody;
import com.lanririo.guimi.Host;
import com.lanririo.guimi.R;
import com.lanririo.guimi.Remote;
import com.lanririo.guimi.Screens;
import com.lanririo.guimi.Toy;
import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.event.BalanceInsufficientEvent;
import com.lanririo.guimi.vo.Userinfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import standin.backend.BackendServer;
import standin.relay.RelayServer;

/** A session the login user asked for from the radar, in the chat, with the partner played through the relay stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RemoteSessionTest {

    private BackendServer backend;
    private RelayServer relay;
    /**
     * Set by onBalance when a BalanceInsufficientEvent is posted; the test polls it until it is
     * non-null.
     */
    private BalanceInsufficientEvent balance;

    @Before
    public void setUp() throws Exception {
        backend = Host.startBackend();
        relay = Remote.setUp(backend);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        Remote.tearDown(relay, backend);
    }

    @Subscribe
    public void onBalance(BalanceInsufficientEvent event) {
        balance = event;
    }

    /** The radar's invitation to the partner, who accepts: the chat in the session. */
    private static ChatActivity inSession(RelayServer.Phone partner) throws Exception {
        // Gson fills only the chat number and the nickname; every other field of the Userinfo
        // keeps its default.
        Userinfo user = new Gson().fromJson("{\"aiaiNum\":\"1000002\",\"nickName\":\"阿木\"}", Userinfo.class);
        RemoteAuthActivity auth = Screens.open(RemoteAuthActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                RemoteAuthActivity.class).putExtra("radarMode", 1).putExtra("UserInfo", (Parcelable) user));
        assertTrue(Host.screenText(auth), Host.screenText(auth).contains("木头\n正在等待对方回应…\n"));
        JSONObject invite = partner.next();
        // The invite carries the login user's number, 1000001, as fromAiaiNum.
        assertEquals("invite 1000001", invite.getString("action") + " " + invite.getString("fromAiaiNum"));
        partner.send("{\"action\":\"accept\",\"sessionId\":\"" + invite.getString("sessionId") + "\"}");
        // Accepting makes the app send accept_status back to the partner before it opens the chat.
        assertEquals("accept_status", partner.next().getString("action"));
        ChatActivity chat = Remote.next(ChatActivity.class);
        assertTrue(auth.isFinishing());
        assertEquals(invite.getString("sessionId"), BluetoothContext.getInstance().getCurrentPacket().getSessionId());
        return chat;
    }

    private static String text(EMMessage message) {
        return ((EMTextMessageBody) message.getBody()).getMessage();
    }

    @Test
    public void thePartnerDrivesTheToyInTheSessionUntilItCloses() throws Exception {
        Toy toy = new Toy("AIAI-9", "00:11:22:33:44:55").connect();
        RelayServer.Phone partner = Remote.partner(relay);
        ChatActivity chat = inSession(partner);

        partner.send("{\"action\":\"control\",\"model\":\"xaiaif_interaction_2\",\"value\":0}");
        // Waits until the toy has received a write whose first byte is 0x22 for this control
        // packet; the chat background then switches to bg_chat_2.
        Host.idleUntil(() -> toy.written() != null && toy.written()[0] == 0x22);
        assertEquals(R.drawable.bg_chat_2, shadowOf(chat.chatFragment.getView().getBackground()).getCreatedFromResId());
        // The toy comes back: the partner's last mode follows.
        toy.connect();
        // A fresh connect clears the recorded write, so the bytes checked after 100 ms of looper
        // time are the partner's last mode being sent again, {0x22, 0}.
        assertNull(toy.written());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertArrayEquals(new byte[]{0x22, 0}, toy.written());

        // expand is a JSON string nested in the message; control_time 125 becomes "02:05" in the
        // last chat record, since 125 = 2 × 60 + 5.
        partner.send("{\"action\":\"close\",\"expand\":\"{\\\"control_time\\\":125,\\\"is_vip\\\":0,\\\"uid\\\":\\\"1000002\\\"}\"}");
        Host.idleUntil(() -> BluetoothContext.getInstance().getCurrentPacket() == null);
        // Closing writes {0, 0} to the toy and clears the current packet.
        assertArrayEquals(new byte[]{0, 0}, toy.written());
        assertEquals("连接已断开", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
        List<EMMessage> records = EMClient.getInstance().chatManager().getConversation("aiai1000002").getAllMessages();
        assertEquals("约跳时长 02:05", text(records.get(records.size() - 1)));
    }

    @Test
    public void billingPacketsAreToldAndLeavingTheSessionClosesItForThePartner() throws Exception {
        RelayServer.Phone partner = Remote.partner(relay);
        ChatActivity chat = inSession(partner);
        EventBus.getDefault().register(this);
        // A didi of type 1 makes the app post BalanceInsufficientEvent with channelType 3.
        partner.send("{\"action\":\"didi\",\"message\":\"{\\\"type\\\":1}\"}");
        Host.idleUntil(() -> balance != null);
        assertEquals(3, balance.channelType);
        // Type 2 with is_first_free 1 produces exactly one text message in the chat between the
        // two accounts.
        partner.send("{\"action\":\"didi\",\"message\":\"{\\\"type\\\":2,\\\"is_first_free\\\":1}\"}");
        Host.idleUntil(() -> EMServerStandIn.messages("aiai1000002", "aiai1000001").size() == 1);
        assertEquals("本次约跳为首次免费体验", text(EMServerStandIn.messages("aiai1000002", "aiai1000001").get(0)));

        // The back key is consumed during a session instead of leaving the screen.
        assertTrue(chat.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        Host.click(chat.getTitleBar().getLeftButton());
        assertEquals("确定离开吗？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));
        // Confirming the leave dialog sends close to the partner and finishes the chat.
        assertEquals("close", partner.next().getString("action"));
        assertTrue(chat.isFinishing());
    }
}
