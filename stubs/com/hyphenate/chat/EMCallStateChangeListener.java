package com.hyphenate.chat;

/** Stand-in for the Hyphenate call SDK: told of each change of the call's state, on the main thread. */
public interface EMCallStateChangeListener {

    enum CallState { IDLE, CONNECTING, CONNECTED, ANSWERING, ACCEPTED, DISCONNECTED, NETWORK_UNSTABLE, NETWORK_NORMAL }

    enum CallError {
        ERROR_NONE, ERROR_TRANSPORT, ERROR_UNAVAILABLE, REJECTED, ERROR_BUSY, ERROR_NORESPONSE, ERROR_NO_DATA,
        ERROR_LOCAL_SDK_VERSION_OUTDATED, ERROR_REMOTE_SDK_VERSION_OUTDATED
    }

    void onCallStateChanged(CallState callState, CallError error);
}
