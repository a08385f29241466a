package com.lanririo.guimi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.hyphenate.chat.EMClient;
import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.bluetooth.RemoteBluetoothController;
import com.lanririo.guimi.util.Define;
import com.lanririo.guimi.vo.NicknameRemarkManager;

import org.junit.Assert;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;
import standin.relay.RelayServer;

/** Remote sessions in the tests: the relay stand-in, the login user and a partner whose phone the relay plays. */
public final class Remote {

    public static final String ME = "1000001";
    public static final String PARTNER = "1000002";
    /**
     * The invitation as the partner's phone sends it through the relay. Tests add fields to it by
     * replacing its single closing brace.
     */
    public static final String INVITE = "{\"action\":\"invite\",\"fromAiaiNum\":\"1000002\",\"toAiaiNum\":\"1000001\"}";

    private Remote() {
    }

    /**
     * The relay, which the app's setting points at, and the login user (profile complete) signed in
     * to the chat, with the remark names the user gave (the partner is "木头").
     */
    public static RelayServer setUp(BackendServer backend) throws Exception {
        RelayServer relay = RelayServer.start();
        Define.REMOTE_SERVER_PORT = relay.port();
        // The avatar makes the login user's profile complete, and it is written before the login
        // so the login sees it.
        backend.user("13800000001").put("avartarUrl", "head_1000001_1.png");
        Host.login("13800000001", "123456");
        Host.idleUntil(() -> EMClient.getInstance().isConnected());
        // Asks for the remark names afresh. The wait after it ends only once the partner's remark
        // has arrived, so tests can match "木头" in screen text.
        NicknameRemarkManager.getInstance().getMyRemarksInfo(true);
        Host.idleUntil(() -> "木头".equals(NicknameRemarkManager.getInstance().getRemarkName(PARTNER, null)));
        return relay;
    }

    /** The app connected to the relay (unless the home screen connected it) and the partner's phone. */
    public static RelayServer.Phone partner(RelayServer relay) throws Exception {
        RemoteBluetoothController app = BluetoothContext.getInstance().getRemoteController();
        // The home screen may already have opened the link, and then a second connect is skipped.
        if (!relay.isOnline(ME)) {
            app.connect();
        }
        RelayServer.Phone partner = relay.connect(PARTNER);
        // Returns only when the app's controller and both relay sessions are up, so a message the
        // partner sends next has ME to reach.
        Host.idleUntil(() -> app.isConnected() && relay.isOnline(ME) && relay.isOnline(PARTNER));
        return partner;
    }

    /**
     * Runs the main looper a frame (16 ms) at a time until the condition holds: while the screen is
     * drawing (a test may pause the choreographer), posted work waits for the next frame.
     */
    public static void until(BooleanSupplier condition) {
        // Ten seconds of real time, not looper time, so a condition that never holds fails with
        // "timed out" instead of hanging.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            Assert.assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** The screen the app started next (waiting for it), open. */
    public static <T extends Activity> T next(Class<T> type) {
        // Peeks first, so the intent is taken only once it exists. The class check then fails the
        // test if the app started a different screen.
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return Screens.open(type, intent);
    }

    public static void tearDown(RelayServer relay, BackendServer backend) throws Exception {
        // Screens close first, so their fragments leave the event bus before the link and the
        // servers go away.
        Screens.closeAll();
        BluetoothContext.getInstance().getRemoteController().disconnect();
        relay.stop();
        backend.stop();
    }
}
