/*
 * Routes every toy command. sendPacket first starts or stops the phone's motion stream by the
 * packet's mode. It then either stamps the session id and hands the packet to the remote
 * controller, or encodes it and writes it to the local toy. Remote routing needs both
 * currentPacket, set when a session starts, and the remote controller's socket. One instance,
 * built lazily under a lock and rebuilt if the application object changes, owns the local
 * controller, the remote controller and the motion stream consumer.
 */
package com.lanririo.guimi.bluetooth;

import android.content.Context;

import com.lanririo.guimi.GuimiApplication;
import com.lanririo.guimi.media.SenorPacketConsumer;
import com.lanririo.guimi.remote.model.CrlPacket;
import com.lanririo.guimi.remote.model.Packet;
import com.lanririo.guimi.util.PacketChangeUtils;
import com.lanririo.guimi.vo.DeviceInfo;

/**
 * Drives the toy: builds the control packets and writes them to the toy connected to this phone,
 * or, in a remote session, sends them to the partner's phone, whose toy they drive.
 */
public class BluetoothContext {

    private static BluetoothContext instance;

    private final Context context;
    private final LocalBluetoothController localController;
    private final SenorPacketConsumer senorPacketConsumer = new SenorPacketConsumer();
    private final RemoteBluetoothController remoteController = new RemoteBluetoothController();
    /** The remote session's packet (its id, the two users, the interaction); null outside a session. */
    private CrlPacket currentPacket;
    /** 0 while the toy is driven from this phone, 1 once the user gave it to a remote session. */
    private int connectionType;

    private BluetoothContext(Context context) {
        this.context = context;
        localController = new LocalBluetoothController(context);
    }

    /** The application's one Bluetooth layer. */
    public static synchronized BluetoothContext getInstance() {
        // Compared by identity, so a new Application object gets a new instance with fresh
        // controllers.
        if (instance == null || instance.context != GuimiApplication.getInstance()) {
            instance = new BluetoothContext(GuimiApplication.getInstance());
        }
        return instance;
    }

    public LocalBluetoothController getLocalController() {
        return localController;
    }

    /** A new packet each call, so a stored copy is not the one sent. */
    public static CrlPacket buildModelPacket(CrlPacket.Model model) {
        return new CrlPacket(model, 0);
    }

    public static CrlPacket buildStopPacket() {
        return buildModelPacket(CrlPacket.Model.stop);
    }

    /** Ends the remote session for the partner. */
    public static CrlPacket createClosePacket() {
        CrlPacket packet = new CrlPacket();
        packet.setAction(Packet.Action.close);
        return packet;
    }

    public void sendModel(CrlPacket.Model model) {
        sendPacket(buildModelPacket(model));
    }

    /**
     * Writes the packet to the toy. The self sensor mode starts the phone's motion stream
     * (aiai_senor packets); any other mode ends it.
     */
    public void sendPacket(CrlPacket packet) {
        // aiai_interact_senor starts the stream too, and aiai_senor packets leave it as it is, so
        // the stream's own packets keep it running.
        if (packet.getModel() == CrlPacket.Model.aiai_self_senor || packet.getModel() == CrlPacket.Model.aiai_interact_senor) {
            senorPacketConsumer.start(context);
        } else if (packet.getModel() != CrlPacket.Model.aiai_senor) {
            senorPacketConsumer.stop(context);
        }
        if (isRemoteConnected()) {
            // Stamps the caller's packet with the session id, which isSessionPacket compares on
            // received packets.
            packet.setSessionId(currentPacket.getSessionId());
            remoteController.sendPacket(packet);
            return;
        }
        // LocalBluetoothController drops the bytes when no toy is connected, so nothing fails
        // here.
        localController.writeCode(PacketChangeUtils.toBluetoothCode(packet));
    }

    public RemoteBluetoothController getRemoteController() {
        return remoteController;
    }

    /** The toy connected to this phone. */
    public DeviceInfo getDeviceInfo() {
        return localController.getDeviceInfo();
    }

    public static int getRemoteConnectionType() {
        return 1;
    }

    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    /** Starts the session whose invitation was answered through the remote controller: it keeps that session's id and interaction type. */
    public void setControlPacket(CrlPacket packet) {
        // Needs the remote controller's current packet (the answered invitation); without one
        // these calls throw NullPointerException.
        packet.setSessionId(remoteController.getCurrentPacket().getSessionId());
        packet.setInteractType(remoteController.getCurrentPacket().getInteractType());
        setCurrentPacket(packet);
    }

    /** Whether a packet belongs to the current session. */
    public boolean isSessionPacket(Packet packet) {
        // A session without an id matches nothing, and so does a received packet whose id is null.
        return currentPacket != null && currentPacket.getSessionId() != null
                && currentPacket.getSessionId().equals(packet.getSessionId());
    }

    public CrlPacket getCurrentPacket() {
        return currentPacket;
    }

    public void setCurrentPacket(CrlPacket packet) {
        currentPacket = packet;
    }

    /** Whether a remote session is on: its packet is set and the relay server connected. */
    public boolean isRemoteConnected() {
        // Worked case: a session packet is set but the relay link dropped, so this is false and
        // sendPacket writes to the local toy again.
        return currentPacket != null && remoteController.isConnected();
    }
}
