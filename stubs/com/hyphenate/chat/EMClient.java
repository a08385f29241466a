package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Hyphenate chat SDK's client: the app's one connection to the in-memory chat
 * server ({@link EMServerStandIn}). Results and events are posted to the main looper.
 */
public class EMClient {

    private static final EMClient instance = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private final EMChatRoomManager chatroomManager = new EMChatRoomManager();
    private final EMCallManager callManager = new EMCallManager();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    Context context;
    private volatile String currentUser;
    private volatile boolean connected;

    public static EMClient getInstance() {
        return instance;
    }

    /** Starts the client for the app (once per process): no one logged in, no listeners yet. */
    public void init(Context context, EMOptions options) {
        // The options are ignored in this stub, unlike the Hyphenate SDK, which takes its app key
        // and other settings from them.
        this.context = context.getApplicationContext();
        currentUser = null;
        connected = false;
        connectionListeners.clear();
        chatManager.listeners.clear();
        callManager.reset();
    }

    public void login(final String username, final String password, final EMCallBack callback) {
        EMServerStandIn.post(new Runnable() {
            @Override
            public void run() {
                int error = currentUser != null ? EMError.USER_ALREADY_LOGIN
                        : EMServerStandIn.authenticate(username, password);
                if (error != EMError.EM_NO_ERROR) {
                    callback.onError(error, error == EMError.USER_ALREADY_LOGIN ? "already logged in" : "wrong user name or password");
                    return;
                }
                currentUser = username;
                connected = true;
                callback.onSuccess();
                for (EMConnectionListener listener : connectionListeners) {
                    listener.onConnected();
                }
                List<EMMessage> waiting = EMServerStandIn.takeUndelivered(username);
                if (!waiting.isEmpty()) {
                    chatManager.received(waiting);
                }
            }
        });
    }

    public int logout(boolean unbindToken) {
        // unbindToken is ignored in this stub, unlike the Hyphenate SDK, which uses it to unbind
        // the device's push token on logout.
        callManager.drop();
        currentUser = null;
        connected = false;
        return EMError.EM_NO_ERROR;
    }

    public void logout(boolean unbindToken, final EMCallBack callback) {
        logout(unbindToken);
        EMServerStandIn.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    /** Whether a user has logged in (and not logged out), connected or not. */
    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public boolean isConnected() {
        return connected;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMChatRoomManager chatroomManager() {
        return chatroomManager;
    }

    public EMCallManager callManager() {
        return callManager;
    }

    /** Hands a message the server got for {@code user} to the app if that is who is connected. */
    boolean receive(String user, EMMessage message) {
        if (!connected || !user.equals(currentUser)) {
            return false;
        }
        chatManager.received(Collections.singletonList(message));
        return true;
    }

    boolean signedInElsewhere(String user) {
        if (!connected || !user.equals(currentUser)) {
            return false;
        }
        connected = false;
        callManager.drop();
        EMServerStandIn.post(new Runnable() {
            @Override
            public void run() {
                for (EMConnectionListener listener : connectionListeners) {
                    listener.onDisconnected(EMError.USER_LOGIN_ANOTHER_DEVICE);
                }
            }
        });
        return true;
    }
}
