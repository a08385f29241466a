/*
 * Encodes a control packet as two bytes: the mode's code first, then the packet's value.
 */
package com.lanririo.guimi.util;

import com.lanririo.guimi.remote.model.CrlPacket;

/** Turns control packets into the bytes written to the toy. */
public class PacketChangeUtils {

    /** Two bytes: the mode's code, then the strength. */
    public static byte[] toBluetoothCode(CrlPacket packet) {
        // The cast keeps only the low eight bits of the code.
        return new byte[]{(byte) packet.getModel().getCode(), packet.getValue()};
    }
}
