/*
 * Tests ChatActivity as it is reached from a remote session: the partner's phone sends an
 * invitation, the Ready button on AcceptActivity accepts it, the partner receives accept_status,
 * and the chat screen opens. setUp pauses the Choreographer because the invitation's ring
 * animation never ends; accepted() resumes it once the chat screen is up. received() reads the
 * partner's next packet, fails unless it is a control packet in session s1, and returns its model,
 * so each UI action is matched in order to the packet it sends. The first test walks the music,
 * sensor and standard panels and the mode buttons; the second covers the reminder about a
 * disconnected toy and a close sent by the partner.
 */
package com.lanririo.guimi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lanririo.guimi.Host;
import com.lanririo.guimi.R;
import com.lanririo.guimi.Remote;
import com.lanririo.guimi.Screens;
import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.media.FFTDataSample;
import com.lanririo.guimi.remote.model.CrlPacket;
import com.lanririo.guimi.ui.widget.InteractSenorView;
import com.lanririo.guimi.ui.widget.InteractStandradView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import standin.backend.BackendServer;
import standin.relay.RelayServer;

/** A remote session's chat, opened by the partner's invitation; the relay stand-in plays the partner's phone. */
@RunWith(RobolectricTestRunner.class)
public class ChatInteractionTest {

    private BackendServer backend;
    private RelayServer relay;
    /**
     * A single partner phone, taken in setUp, receives every packet the screen sends during the
     * test.
     */
    private RelayServer.Phone partner;

    @Before
    public void setUp() throws Exception {
        // The invitation's ring turns for ever: the clock runs only when the test says.
        ShadowChoreographer.setPaused(true);
        backend = Host.startBackend();
        relay = Remote.setUp(backend);
        partner = Remote.partner(relay);
    }

    @After
    public void tearDown() throws Exception {
        Remote.tearDown(relay, backend);
    }

    /** The partner's invitation, accepted with the Ready button: the session's chat. */
    private ChatActivity accepted(String invitation) throws Exception {
        partner.send(invitation);
        Host.click(Remote.next(AcceptActivity.class).findViewById(R.id.btn_ready));
        // The partner's first packet must be accept_status, or the invitation was not accepted.
        assertEquals("accept_status", partner.next().getString("action"));
        ChatActivity chat = Remote.next(ChatActivity.class);
        // The ring's screen is done: the clock runs again, and a frame draws the chat.
        ShadowChoreographer.setPaused(false);
        // One 16 ms step lets a frame draw the chat screen.
        runFor(16);
        return chat;
    }

    private static void runFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The model of the next packet the partner gets, in the session. */
    private String received() throws Exception {
        JSONObject packet = partner.next();
        // Any packet that is not a control packet in session s1 fails here, so an unexpected extra
        // packet breaks the step that follows it.
        assertEquals("s1 control", packet.getString("sessionId") + " " + packet.getString("action"));
        return packet.getString("model");
    }

    @Test
    public void thePanelsDriveThePartnersToyAndStopEachOther() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The user chose the roused music mode before: the player keeps it.
        FFTDataSample.setMode(8);
        // interactType 1 is appended by replacing the invitation's closing brace; with it, the
        // panels popup is showing 300 ms later.
        ChatActivity activity = accepted(Remote.INVITE.replace("}", ",\"interactType\":1}"));
        runFor(300);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        View panels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The player panel's track query finds no music here.
        Host.idleUntil(() -> activity.getString(R.string.player_welcome_to_my_music)
                .equals(((TextView) panels.findViewById(R.id.txt_name)).getText().toString()));
        // The mode stays at the value set before, 8, once the player panel has loaded.
        assertEquals(8, FFTDataSample.getMode());
        Host.click(panels.findViewById(R.id.btn_ease));
        // Play stops the toy first.
        Host.click(panels.findViewById(R.id.btn_player_play_pause));
        // Pressing play sends stop to the partner before any music plays.
        assertEquals("stop", received());
        // Stopping also clears the static crlPacket, so nothing is kept for a reconnect.
        assertNull(ChatActivity.crlPacket);

        // Choosing the sensor tab hides the music panel.
        Host.click(activity.findViewById(R.id.ac_interaction_senor));
        assertEquals(View.GONE, panels.findViewById(R.id.ip_music_popuwindow).getVisibility());
        InteractSenorView senor = (InteractSenorView) panels.findViewById(R.id.isp_senor_view);
        Host.click(senor.findViewById(R.id.fles_img));
        assertEquals("aiai_interact_senor", received());
        runFor(100);
        // Starting the sensor first sends aiai_interact_senor, and 100 ms later aiai_senor.
        assertEquals("aiai_senor", received());

        // A standard mode goes out twice and is kept for a reconnect; the sensor panel stops.
        Host.click(activity.findViewById(R.id.ac_interaction_standrad));
        InteractStandradView standard = (InteractStandradView) panels.findViewById(R.id.pis_view);
        Host.click(standard.findViewById(R.id.btn_model_3));
        assertEquals("xaiaif_interaction_3", received());
        assertFalse(senor.getPlaying());
        // The standard mode is stored in the static crlPacket, and starting it stops the sensor
        // panel.
        assertEquals(CrlPacket.Model.xaiaif_interaction_3, ChatActivity.crlPacket.getModel());
        runFor(200);
        // The same model goes out again 200 ms after the first.
        assertEquals("xaiaif_interaction_3", received());

        // A mode button gives way to the next one; a second tap on that one stops the toy.
        View mode1 = new View(activity), mode2 = new View(activity);
        // Bare views are given the mode ids and the activity as their listener; the clicks reach
        // the activity's mode branches through these ids.
        mode1.setId(R.id.mode_1);
        mode2.setId(R.id.mode_2);
        mode1.setOnClickListener(activity);
        mode2.setOnClickListener(activity);
        Host.click(mode1);
        assertEquals("xaiaif_interaction_1", received());
        Host.click(mode2);
        assertEquals("xaiaif_interaction_2", received());
        assertFalse(mode1.isSelected());
        // A second tap on the selected mode sends stop and clears its selection.
        Host.click(mode2);
        assertEquals("stop", received());
        assertFalse(mode2.isSelected());

        // The player's receiver goes with the screen.
        Screens.closeAll();
        // After all screens close, no registered receiver still listens for the stoploveself
        // action.
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction("com.lanririo.guimi.stoploveself")).count());
    }

    @Test
    public void aDisconnectedToyIsRemindedAndThePartnerMayClose() throws Exception {
        ChatActivity activity = accepted(Remote.INVITE);
        assertEquals("木头", activity.getTitleBar().getLeftUserText().getText().toString());
        // No toy is connected in this test, so the screen shows its Bluetooth dialog.
        Host.idleUntil(() -> activity.bluetoothDialog.isShowing());
        Host.click(activity.bluetoothDialog.findViewById(R.id.dialog_confirm));
        assertFalse(activity.bluetoothDialog.isShowing());
        // Confirming the dialog hides it and opens DeviceScanActivity.
        assertEquals(DeviceScanActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The partner ends the session: the packet reaches the screen, which says so.
        partner.send("{\"action\":\"close\"}");
        // The partner's close clears the current packet, and the error dialog says the connection
        // is closed.
        Host.idleUntil(() -> activity.errorDialog != null);
        assertNull(BluetoothContext.getInstance().getCurrentPacket());
        assertEquals(activity.getString(R.string.error_connection_closed),
                ((TextView) activity.errorDialog.findViewById(R.id.dialog_title)).getText().toString());
    }
}
