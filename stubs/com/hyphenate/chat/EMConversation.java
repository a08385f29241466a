package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Hyphenate chat SDK: one user's conversation with another user, a group or a
 * chat room, as the in-memory chat server ({@link EMServerStandIn}) keeps it.
 */
public class EMConversation {

    public enum EMConversationType { Chat, GroupChat, ChatRoom }

    private final String id;
    private final EMConversationType type;
    /**
     * Messages live only in this in-memory list, in insertion order, and are lost with the
     * process; the Hyphenate SDK also keeps them in a local database.
     */
    private final List<EMMessage> messages = new ArrayList<>();

    EMConversation(String id, EMConversationType type) {
        this.id = id;
        this.type = type;
    }

    public String conversationId() {
        return id;
    }

    public EMConversationType getType() {
        return type;
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized void insertMessage(EMMessage message) {
        messages.add(message);
    }

    public synchronized void markAllMessagesAsRead() {
        for (EMMessage message : messages) {
            message.unread = false;
        }
    }

    public synchronized int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : messages) {
            if (message.unread) {
                count++;
            }
        }
        return count;
    }

    synchronized EMMessage find(String msgId) {
        for (EMMessage message : messages) {
            if (msgId != null && msgId.equals(message.getMsgId())) {
                return message;
            }
        }
        return null;
    }

    synchronized boolean replace(EMMessage message) {
        EMMessage old = find(message.getMsgId());
        if (old != null) {
            messages.set(messages.indexOf(old), message);
        }
        return old != null;
    }
}
