/*
 * Mutable holder for one toy's name, MAC address and connection state, filled through setters.
 */
package com.lanririo.guimi.vo;

/** The toy the phone connects to: its advertised name, its address and the link's state. */
public class DeviceInfo {

    /** 1 connected, 2 connecting, 4 disconnected. */
    private int connectState;
    private String name;
    private String macAddress;

    /**
     * A new instance reports 0, which is none of the listed states, until a state is set.
     */
    public int getConnectState() {
        return connectState;
    }

    public void setConnectState(int connectState) {
        this.connectState = connectState;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }
}
