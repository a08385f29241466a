package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Hyphenate chat SDK: a chat room on the in-memory chat server and who is in it. */
public class EMChatRoom {
    private final String id;
    final List<String> members = new ArrayList<>();

    EMChatRoom(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public synchronized List<String> getMemberList() {
        return new ArrayList<>(members);
    }
}
