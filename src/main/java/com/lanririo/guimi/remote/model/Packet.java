/*
 * Base packet of the remote protocol. The action says what a packet means, status and message
 * carry outcomes, and the session id, request token and access token tie it to a session and a
 * user. Gson reads and writes the fields by name, so renaming a field or an enum constant changes
 * what goes over the wire.
 */
package com.lanririo.guimi.remote.model;

import com.lanririo.guimi.vo.DeviceInfo;

import java.io.Serializable;

/**
 * A packet of the toy's protocol; the control packet ({@link CrlPacket}) is the kind that drives the
 * toy. In a remote session packets travel between the two phones through the relay server, which
 * also sends its own (connection status, errors, billing).
 */
public class Packet implements Serializable {

    /**
     * invite asks a user to a session; accept, refuse or cancel answer it, and the relay server
     * tells the outcome by accept_status.
     */
    public enum Action { close, conn_status, error, control, didi, invite, accept, refuse, cancel, accept_status }

    /**
     * Travels by name, as "ok" or "error".
     */
    public enum Status { ok, error }

    /**
     * Stays null in a packet built with the no-argument constructor until it is set; CrlPacket's
     * control constructor sets it to control.
     */
    private Action action;
    private Status status;
    private String sessionId;
    /** An error's text, or for didi the billing JSON. */
    private String message;
    /** JSON of a paid session's end: control_time (s), is_vip, uid. */
    private String expand;
    /** A request's mark, which the relay server's answer carries back. */
    private String token;
    /**
     * Write-only here: with no getter, its value only leaves the object when the packet is turned
     * into JSON.
     */
    private String accessToken;
    /** The invited user's toy; 1 in controlType when the inviter controls it. */
    private DeviceInfo deviceInfo;
    /**
     * Read together with deviceInfo; it stays 0 when the JSON omits it.
     */
    private int controlType;

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getExpand() {
        return expand;
    }

    public void setExpand(String expand) {
        this.expand = expand;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public int getControlType() {
        return controlType;
    }

    public void setControlType(int controlType) {
        this.controlType = controlType;
    }
}
