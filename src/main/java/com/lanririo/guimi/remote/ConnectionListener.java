/*
 * Callbacks for the relay connection: the first connect, a normal close, a close caused by an
 * error (with its cause) and a successful reconnect.
 */
package com.lanririo.guimi.remote;

/** Hears how the connection to the relay server goes (on the main thread). */
public interface ConnectionListener {
    void connetionSuccess();

    void connectionClosed();

    void connectionClosedOnError(Exception e);

    void reconnectionSuccessful();
}
