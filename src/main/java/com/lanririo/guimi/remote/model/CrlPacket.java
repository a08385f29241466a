/*
 * Adds a control payload on top of Packet's routing fields: the toy mode, a one-byte strength, the
 * two parties, an optional paid order id and a music sequence. Gson fills it from incoming JSON
 * and writes it back out, and copy reuses that same round trip.
 */
package com.lanririo.guimi.remote.model;

import com.lanririo.guimi.remote.PacketParserUtils;

/**
 * A control packet: the mode the toy runs in and, for the streamed modes (music, touch, sensor),
 * the strength of the moment (0-100).
 */
public class CrlPacket extends Packet {

    /**
     * The toy's modes and their command codes. The code does not give the toy's numbers; these are
     * our own, one byte each.
     */
    public enum Model {
        /**
         * The codes fall in blocks: 0x00, then 0x01-0x06, 0x11-0x16, 0x21-0x26 and 0x30-0x35. Gson
         * sends the constant's name, not this code; getCode is the only way to read the number.
         */
        stop(0x00),
        aiai_standrad_1(0x01), aiai_standrad_2(0x02), aiai_standrad_3(0x03),
        aiai_standrad_4(0x04), aiai_standrad_5(0x05), aiai_standrad_6(0x06),
        xaiaif_standrad_1(0x11), xaiaif_standrad_2(0x12), xaiaif_standrad_3(0x13),
        xaiaif_standrad_4(0x14), xaiaif_standrad_5(0x15), xaiaif_standrad_6(0x16),
        xaiaif_interaction_1(0x21), xaiaif_interaction_2(0x22), xaiaif_interaction_3(0x23),
        xaiaif_interaction_4(0x24), xaiaif_interaction_5(0x25), xaiaif_interaction_6(0x26),
        aiai_music(0x30), aiai_touch(0x31), aiai_senor(0x32), aiai_self_senor(0x33),
        aiai_interact_senor(0x34), aiai_send_interact_senor(0x35);

        private final int code;

        Model(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private Model model;
    /**
     * Stored as a signed byte. 0-100 fits, but values above 127 read back as negative.
     */
    private byte value;
    /** The session's parties and kind: who controls, who is controlled, 1 for a music interaction. */
    private String fromAiaiNum;
    private String toAiaiNum;
    private int interactType;
    /** The paid ("didi") order of the session, if any. */
    private String didiId;
    /** A music packet's strengths, comma separated, to be played one after another across time ms. */
    private String musicValues;
    /**
     * musicValues and time have no setters; they are filled only when Gson parses an incoming
     * packet.
     */
    private int time;

    /**
     * Used when a packet is built field by field. Every field starts at its default, including a
     * null action and model.
     */
    public CrlPacket() {
    }

    public CrlPacket(Model model, int value) {
        setAction(Action.control);
        this.model = model;
        // The int is narrowed to a byte: 100 stays 100, but 200 becomes -56.
        this.value = (byte) value;
    }

    public Model getModel() {
        return model;
    }

    public void setModel(Model model) {
        this.model = model;
    }

    public String getFromAiaiNum() {
        return fromAiaiNum;
    }

    public void setFromAiaiNum(String fromAiaiNum) {
        this.fromAiaiNum = fromAiaiNum;
    }

    public String getToAiaiNum() {
        return toAiaiNum;
    }

    public void setToAiaiNum(String toAiaiNum) {
        this.toAiaiNum = toAiaiNum;
    }

    public int getInteractType() {
        return interactType;
    }

    public void setInteractType(int interactType) {
        this.interactType = interactType;
    }

    public String getDidiId() {
        return didiId;
    }

    public void setDidiId(String didiId) {
        this.didiId = didiId;
    }

    public byte getValue() {
        return value;
    }

    public void setValue(byte value) {
        this.value = value;
    }

    public String getMusicValues() {
        return musicValues;
    }

    public int getTime() {
        return time;
    }

    public CrlPacket copy() {
        // Makes a deep copy through a JSON round trip, so nested objects such as deviceInfo become
        // new instances too. The cast holds because parsePacket always builds a CrlPacket.
        return (CrlPacket) PacketParserUtils.parsePacket(PacketParserUtils.toJson(this));
    }
}
