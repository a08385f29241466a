package com.lanririo.guimi.bluetooth;

import android.content.Context;

import com.lanririo.guimi.GuimiApplication;
import com.lanririo.guimi.media.SenorPacketConsumer;
import com.lanririo.guimi.remote.model.CrlPacket;
import com.lanririo.guimi.util.PacketChangeUtils;

/** Drives the toy: builds the control packets and writes them to the toy connected to this phone. */
public class BluetoothContext {

    private static BluetoothContext instance;

    private final Context context;
    private final LocalBluetoothController localController;
    private final SenorPacketConsumer senorPacketConsumer = new SenorPacketConsumer();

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

    /**
     * Writes the packet to the toy. The self sensor mode starts the phone's motion stream
     * (aiai_senor packets); any other mode ends it.
     */
    public void sendPacket(CrlPacket packet) {
        if (packet.getModel() == CrlPacket.Model.aiai_self_senor) {
            senorPacketConsumer.start(context);
        } else if (packet.getModel() != CrlPacket.Model.aiai_senor) {
            senorPacketConsumer.stop(context);
        }
        localController.writeCode(PacketChangeUtils.toBluetoothCode(packet));
    }

    /** Whether a partner's relayed session drives the toy; that session comes with the chat screens. */
    public boolean isRemoteConnected() {
        return false;
    }
}
