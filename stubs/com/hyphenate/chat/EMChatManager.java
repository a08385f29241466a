package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMConversation.EMConversationType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Hyphenate chat SDK's chat manager: the logged-in user's conversations on the
 * in-memory chat server, sending, and the listeners for received messages (on the main thread).
 */
public class EMChatManager {

    final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    private String user() {
        return EMClient.getInstance().getCurrentUser();
    }

    /** The conversation with that id, or null if there is none yet. */
    public EMConversation getConversation(String id) {
        return EMServerStandIn.conversation(user(), id, null, false);
    }

    public EMConversation getConversation(String id, EMConversationType type, boolean createIfNotExists) {
        return EMServerStandIn.conversation(user(), id, type, createIfNotExists);
    }

    /**
     * Puts the message into its conversation at once and sends it: the server stores it for the
     * recipient(s) and delivers it; then the message's callback hears the result.
     */
    public void sendMessage(final EMMessage message) {
        if (message.getFrom() == null) {
            message.setFrom(user());
        }
        message.setStatus(EMMessage.Status.INPROGRESS);
        saveMessage(message);
        EMServerStandIn.post(new Runnable() {
            @Override
            public void run() {
                EMCallBack callback = message.callback;
                if (!EMClient.getInstance().isConnected()) {
                    message.setStatus(EMMessage.Status.FAIL);
                    if (callback != null) {
                        callback.onError(EMError.USER_NOT_LOGIN, "not connected to the chat server");
                    }
                    return;
                }
                message.setStatus(EMMessage.Status.SUCCESS);
                EMServerStandIn.deliver(message);
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /** Stores a message in its conversation without sending it. */
    public void saveMessage(EMMessage message) {
        EMServerStandIn.conversation(user(), message, true).insertMessage(message);
    }

    /** Replaces the stored message with the same id; false if there is none. */
    public boolean updateMessage(EMMessage message) {
        return EMServerStandIn.replace(user(), message);
    }

    public EMMessage getMessage(String msgId) {
        return EMServerStandIn.find(user(), msgId);
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    void received(final List<EMMessage> messages) {
        EMServerStandIn.post(new Runnable() {
            @Override
            public void run() {
                for (EMMessageListener listener : listeners) {
                    listener.onMessageReceived(messages);
                }
            }
        });
    }
}
