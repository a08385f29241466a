package com.lanririo.guimi.bluetooth;

import android.content.Context;

import com.lanririo.guimi.GuimiApplication;
import com.lanririo.guimi.media.SenorPacketConsumer;
import com.lanririo.guimi.remote.model.CrlPacket;
import com.lanririo.guimi.remote.model.Packet;
import com.lanririo.guimi.util.PacketChangeUtils;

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

    private BluetoothContext(Context context) {
        this.context = context;
        localController = new LocalBluetoothController(context);
    }

    /** The application's one Bluetooth layer. */
    public static synchronized BluetoothContext getInstance() {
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
        if (packet.getModel() == CrlPacket.Model.aiai_self_senor || packet.getModel() == CrlPacket.Model.aiai_interact_senor) {
            senorPacketConsumer.start(context);
        } else if (packet.getModel() != CrlPacket.Model.aiai_senor) {
            senorPacketConsumer.stop(context);
        }
        if (isRemoteConnected()) {
            packet.setSessionId(currentPacket.getSessionId());
            remoteController.sendPacket(packet);
            return;
        }
        localController.writeCode(PacketChangeUtils.toBluetoothCode(packet));
    }

    public RemoteBluetoothController getRemoteController() {
        return remoteController;
    }

    public CrlPacket getCurrentPacket() {
        return currentPacket;
    }

    public void setCurrentPacket(CrlPacket packet) {
        currentPacket = packet;
    }

    /** Whether a remote session is on: its packet is set and the relay server connected. */
    public boolean isRemoteConnected() {
        return currentPacket != null && remoteController.isConnected();
    }
}
