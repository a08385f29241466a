package com.hyphenate;

/**
 * Stand-in for the Hyphenate chat SDK: told when the client connects to the chat server and when
 * it loses the connection (with an {@link EMError} code, e.g. USER_LOGIN_ANOTHER_DEVICE).
 */
public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}
