package com.lanririo.guimi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanririo.guimi.Host;
import com.lanririo.guimi.R;
import com.lanririo.guimi.Screens;
import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.remote.model.CrlPacket;
import com.lanririo.guimi.ui.widget.InteractSenorView;
import com.lanririo.guimi.ui.widget.InteractStandradView;
import com.lanririo.guimi.util.Define;
import com.lanririo.guimi.vo.Userinfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

import standin.backend.BackendServer;

/** A remote session's chat; the relay server is played by a socket that shows what reaches the partner. */
@RunWith(RobolectricTestRunner.class)
public class ChatInteractionTest {

    private BackendServer backend;
    private ServerSocket relay;
    private Socket partner;
    private BufferedReader fromApp;

    @Before
    public void setUp() throws Exception {
        backend = Host.startBackend();
        Host.login("13800000001", "123456");
        relay = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Define.REMOTE_SERVER_PORT = relay.getLocalPort();
        BluetoothContext.getInstance().getRemoteController().connect();
        partner = relay.accept();
        partner.setSoTimeout(5000);
        fromApp = new BufferedReader(new InputStreamReader(partner.getInputStream(), "UTF-8"));
        fromApp.readLine(); // the app names its user
        Host.idleUntil(() -> BluetoothContext.getInstance().getRemoteController().isConnected());
    }

    @After
    public void tearDown() throws Exception {
        Screens.closeAll();
        BluetoothContext.getInstance().getRemoteController().disconnect();
        partner.close();
        relay.close();
        backend.stop();
    }

    private ChatActivity open(int interactType) {
        CrlPacket session = new CrlPacket();
        session.setSessionId("s1");
        session.setInteractType(interactType);
        BluetoothContext.getInstance().setCurrentPacket(session);
        Userinfo peer = new Gson().fromJson("{\"aiaiNum\":\"1000003\",\"nickName\":\"小白\"}", Userinfo.class);
        return Screens.open(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("need_check_info_complete", false).putExtra("Userinfo", (Parcelable) peer));
    }

    private static void runFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The model of the next packet the partner gets, in the session. */
    private String received() throws Exception {
        JSONObject packet = new JSONObject(fromApp.readLine());
        assertEquals("s1 control", packet.getString("sessionId") + " " + packet.getString("action"));
        return packet.getString("model");
    }

    @Test
    public void thePanelsDriveThePartnersToyAndStopEachOther() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ChatActivity activity = open(1);
        runFor(300);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        View panels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The player panel's track query finds no music here.
        Host.idleUntil(() -> activity.getString(R.string.player_welcome_to_my_music)
                .equals(((TextView) panels.findViewById(R.id.txt_name)).getText().toString()));
        // Play stops the toy first.
        Host.click(panels.findViewById(R.id.btn_player_play_pause));
        assertEquals("stop", received());
        assertNull(ChatActivity.crlPacket);

        Host.click(activity.findViewById(R.id.ac_interaction_senor));
        assertEquals(View.GONE, panels.findViewById(R.id.ip_music_popuwindow).getVisibility());
        InteractSenorView senor = (InteractSenorView) panels.findViewById(R.id.isp_senor_view);
        Host.click(senor.findViewById(R.id.fles_img));
        assertEquals("aiai_interact_senor", received());
        runFor(100);
        assertEquals("aiai_senor", received());

        // A standard mode goes out twice and is kept for a reconnect; the sensor panel stops.
        Host.click(activity.findViewById(R.id.ac_interaction_standrad));
        InteractStandradView standard = (InteractStandradView) panels.findViewById(R.id.pis_view);
        Host.click(standard.findViewById(R.id.btn_model_3));
        assertEquals("xaiaif_interaction_3", received());
        assertFalse(senor.getPlaying());
        assertEquals(CrlPacket.Model.xaiaif_interaction_3, ChatActivity.crlPacket.getModel());
        runFor(200);
        assertEquals("xaiaif_interaction_3", received());

    }

    @Test
    public void aDisconnectedToyIsRemindedAndThePartnerMayClose() throws Exception {
        ChatActivity activity = open(0);
        assertEquals("小白", activity.getTitleBar().getLeftUserText().getText().toString());
        Host.idleUntil(() -> activity.bluetoothDialog.isShowing());
        Host.click(activity.bluetoothDialog.findViewById(R.id.dialog_confirm));
        assertFalse(activity.bluetoothDialog.isShowing());
        assertEquals(DeviceScanActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The partner ends the session: the packet reaches the screen, which says so.
        partner.getOutputStream().write("{\"action\":\"close\",\"sessionId\":\"s1\"}\n".getBytes("UTF-8"));
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != activity.bluetoothDialog);
        assertNull(BluetoothContext.getInstance().getCurrentPacket());
        assertEquals(activity.getString(R.string.error_connection_closed),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
    }
}
