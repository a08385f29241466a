/*
 * A single callback, handed each packet of the remote session as it arrives.
 */
package com.lanririo.guimi.remote;

import com.lanririo.guimi.remote.model.Packet;

/** Hears the packets of the remote session (on the main thread). */
public interface PacketListener {
    void processPacket(Packet packet);
}
