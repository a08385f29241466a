package com.lanririo.guimi.remote.model;

import java.io.Serializable;

/**
 * A packet of the toy's protocol; the control packet ({@link CrlPacket}) is the kind that drives the
 * toy. In a remote session packets travel between the two phones through the relay server, which
 * also sends its own (connection status, errors, billing).
 */
public class Packet implements Serializable {

    public enum Action { close, conn_status, error, control, didi }

    public enum Status { ok, error }

    private Action action;
    private Status status;
    private String sessionId;
    /** An error's text, or for didi the billing JSON. */
    private String message;
    /** JSON of a paid session's end: control_time (s), is_vip, uid. */
    private String expand;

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
}
