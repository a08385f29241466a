/*
 * Plain data holder, Serializable so it can travel in intents and bundles.
 */
package com.lanririo.guimi.vo;

import java.io.Serializable;

/** A chat room as the server lists it. */
public class ChatRoomInfo implements Serializable {
    public String roomId;
    public String name;
    public int currentNumber;
}
