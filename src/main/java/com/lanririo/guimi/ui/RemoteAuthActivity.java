/*
 * Sends an invitation to play together and waits for the answer. The controller's packet and
 * connection callbacks drive the flow: the invitation is sent at once if the relay is connected,
 * or else on connetionSuccess. The flag inviting guards each step. An accept_status answer with
 * status ok becomes a control packet stored in BluetoothContext, and then the chat with the
 * invited user opens. A lost connection drops the invitation and shows an error; on destroy, an
 * outstanding invitation is cancelled and both listeners are removed.
 */
package com.lanririo.guimi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.TextView;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.bluetooth.RemoteBluetoothController;
import com.lanririo.guimi.remote.ConnectionListener;
import com.lanririo.guimi.remote.PacketListener;
import com.lanririo.guimi.remote.model.CrlPacket;
import com.lanririo.guimi.remote.model.Packet;
import com.lanririo.guimi.util.Tools;
import com.lanririo.guimi.vo.Userinfo;

/**
 * Asks a user (extra "UserInfo") to play together: the invitation goes through the relay server,
 * and when the user accepts, the session starts in the chat with that user. A refusal or an error
 * is shown; leaving the screen first withdraws the invitation.
 */
public class RemoteAuthActivity extends BaseActionBarActivity implements PacketListener, ConnectionListener {

    private Userinfo userInfo;
    private TextView tipText;
    private RemoteBluetoothController controller;
    /** An invitation is out and not answered yet. */
    private boolean inviting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_auth);
        showBackTitle(getString(R.string.remote_auth));
        userInfo = getIntent().getParcelableExtra("UserInfo");
        ((TextView) findViewById(R.id.ara_nickname)).setText(Tools.getShowName(this, userInfo));
        tipText = (TextView) findViewById(R.id.ara_tip);
        findViewById(R.id.ara_cancel).setOnClickListener(v -> finish());
        controller = BluetoothContext.getInstance().getRemoteController();
        // The listeners are added before connect() is called, so a connection that succeeds
        // quickly still reaches connetionSuccess and sends the invitation.
        controller.addPacketListener(this);
        controller.addConnectionListener(this);
        if (controller.isConnected()) {
            invite();
        } else {
            controller.connect();
        }
    }

    private void invite() {
        CrlPacket packet = new CrlPacket();
        packet.setAction(Packet.Action.invite);
        // Needs a logged-in user; the sender and receiver are identified by their AiaiNum.
        packet.setFromAiaiNum(AccountHandler.getInstance().getLoginUser().getAiaiNum());
        packet.setToAiaiNum(userInfo.getAiaiNum());
        controller.sendPacket(packet);
        // Set after sending so that connetionSuccess and processPacket treat the invitation as
        // outstanding.
        inviting = true;
        tipText.setText(R.string.remote_auth_waiting);
    }

    @Override
    public void processPacket(Packet packet) {
        // Packets of other kinds, and answers that arrive after the invitation was dropped, are
        // ignored.
        if (!inviting || packet.getAction() != Packet.Action.accept_status) {
            return;
        }
        // Cleared before the status check, so a refusal also ends the invitation and onDestroy
        // sends no cancel for it.
        inviting = false;
        if (packet.getStatus() != Packet.Status.ok) {
            tipText.setText(packet.getMessage());
            return;
        }
        // The control packet carries the session id, device info and control type from the
        // acceptance, with this user as sender and the invited user as receiver.
        CrlPacket session = new CrlPacket();
        session.setAction(Packet.Action.control);
        session.setSessionId(packet.getSessionId());
        session.setFromAiaiNum(AccountHandler.getInstance().getLoginUser().getAiaiNum());
        session.setToAiaiNum(userInfo.getAiaiNum());
        session.setDeviceInfo(packet.getDeviceInfo());
        session.setControlType(packet.getControlType());
        // Stored before ChatActivity starts, so the session is in place when the chat opens.
        BluetoothContext.getInstance().setCurrentPacket(session);
        // The chat receives the user under the key Userinfo.class.getSimpleName().
        startActivity(new Intent(this, ChatActivity.class).putExtra(Userinfo.class.getSimpleName(), (Parcelable) userInfo));
        // Finishes so that Back from the chat does not return to a finished invitation; inviting
        // is already false, so no cancel is sent.
        finish();
    }

    @Override
    public void connetionSuccess() {
        // A reconnect while an invitation is still outstanding does not send a second one.
        if (!inviting) {
            invite();
        }
    }

    @Override
    public void reconnectionSuccessful() {
        connetionSuccess();
    }

    @Override
    public void connectionClosed() {
        // Dropping the flag means the next successful connection sends a fresh invitation.
        inviting = false;
        tipText.setText(R.string.error_newwork_no_connect);
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        connectionClosed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only an unanswered invitation is withdrawn.
        if (inviting) {
            CrlPacket cancel = new CrlPacket();
            cancel.setAction(Packet.Action.cancel);
            controller.sendPacket(cancel);
        }
        // The controller keeps listeners until they are removed, so this stops callbacks to a
        // destroyed screen.
        controller.removePacketListener(this);
        controller.removeConnectionListener(this);
    }
}
