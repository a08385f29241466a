/*
 * Converts packets to and from JSON with one shared Gson instance. Every read yields a CrlPacket,
 * and every write follows the packet's runtime class.
 */
package com.lanririo.guimi.remote;

import com.google.gson.Gson;
import com.lanririo.guimi.remote.model.CrlPacket;
import com.lanririo.guimi.remote.model.Packet;

/**
 * A packet as it travels to the relay server: one JSON object, its fields by name (action, status,
 * sessionId, message, expand, token, accessToken, deviceInfo, controlType, model, value, fromAiaiNum,
 * toAiaiNum, interactType, didiId, musicValues, time). Every
 * packet is read as a {@link CrlPacket}, whose fields are a superset of the others'.
 */
public class PacketParserUtils {

    /**
     * One instance is reused for every call rather than built for each packet.
     */
    private static final Gson gson = new Gson();

    public static Packet parsePacket(String json) {
        // Always builds a CrlPacket whatever the action, so callers may cast the result. Malformed
        // JSON makes Gson throw.
        return gson.fromJson(json, CrlPacket.class);
    }

    public static String toJson(Packet packet) {
        // Gson writes the fields of the runtime class, so a CrlPacket keeps its control fields in
        // the JSON.
        return gson.toJson(packet);
    }
}
