package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMError;
import com.hyphenate.chat.EMCallStateChangeListener.CallError;
import com.hyphenate.chat.EMCallStateChangeListener.CallState;
import com.hyphenate.chat.EMConversation.EMConversationType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Hyphenate chat server (part of the Hyphenate chat SDK stand-in), kept in memory
 * in this JVM, and its control surface. The app's {@link EMClient} is its one client; every other
 * user is a peer played through the public static methods here (by a test or the start runner).
 * <p>
 * The server keeps accounts (a user's first login sets the password unless {@link #register} did),
 * which peers are online, each user's conversations, the members of chat rooms and groups, and
 * the messages a user got while not connected (handed over at the next login). Everything it
 * reports to the app is posted to the main looper.
 */
public class EMServerStandIn {

    private static final Map<String, String> passwords = new HashMap<>();
    private static final Set<String> online = new HashSet<>();
    private static final Map<String, Map<String, EMConversation>> conversations = new HashMap<>();
    private static final Map<String, List<EMMessage>> undelivered = new HashMap<>();
    private static final Map<String, EMChatRoom> rooms = new HashMap<>();
    /** The ids in rooms that are groups. */
    private static final Set<String> groups = new HashSet<>();

    // ---- control surface ----

    /** Forgets all accounts, presence, conversations, rooms and waiting messages. */
    public static synchronized void reset() {
        passwords.clear();
        online.clear();
        conversations.clear();
        undelivered.clear();
        rooms.clear();
        groups.clear();
    }

    /** Creates an account (or sets its password). */
    public static synchronized void register(String user, String password) {
        passwords.put(user, password);
    }

    /** Brings a peer online or takes it offline; a call to an offline peer fails as unavailable. */
    public static synchronized void setOnline(String user, boolean isOnline) {
        if (isOnline) {
            online.add(user);
        } else {
            online.remove(user);
        }
    }

    /** A peer sends a text message (to a user, or to a room/group when {@code to} is one). */
    public static EMMessage peerSendsText(String from, String to, String text) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody(text));
        message.setFrom(from);
        message.setTo(to);
        synchronized (EMServerStandIn.class) {
            if (rooms.containsKey(to)) {
                message.setChatType(groups.contains(to) ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.ChatRoom);
            }
        }
        peerSends(message);
        return message;
    }

    /** A peer sends any message built by the caller (its from, to, chat type, body, attributes). */
    public static void peerSends(EMMessage message) {
        message.setStatus(EMMessage.Status.SUCCESS);
        conversation(message.getFrom(), message, true).insertMessage(message);
        deliver(message);
    }

    /** The messages a user's conversation holds (what the app sent to a peer, for one). */
    public static List<EMMessage> messages(String owner, String conversationId) {
        EMConversation conversation;
        synchronized (EMServerStandIn.class) {
            conversation = conversationsOf(owner).get(conversationId);
        }
        return conversation == null ? new ArrayList<EMMessage>() : conversation.getAllMessages();
    }

    /** A user enters a group (made if new); its messages then reach the user. */
    public static synchronized EMChatRoom joinGroup(String user, String groupId) {
        groups.add(groupId);
        return joinRoom(user, groupId);
    }

    /** A user enters a chat room (made if new); its messages then reach the user. */
    public static synchronized EMChatRoom joinRoom(String user, String roomId) {
        EMChatRoom room = rooms.get(roomId);
        if (room == null) {
            room = new EMChatRoom(roomId);
            rooms.put(roomId, room);
        }
        synchronized (room) {
            if (!room.members.contains(user)) {
                room.members.add(user);
            }
        }
        return room;
    }

    /**
     * A peer calls the app's user: the call rings and the incoming-call broadcast goes out through
     * the app's Context. False (nothing rings) when the app's user is not connected or already in a call.
     */
    public static boolean peerCalls(String from, boolean video, String ext) {
        setOnline(from, true);
        return EMClient.getInstance().callManager().ring(from, ext, video);
    }

    /** The peer the app is calling answers. */
    public static void peerAnswers() {
        EMClient.getInstance().callManager().peerAnswers();
    }

    /** The peer the app is calling refuses. */
    public static void peerRejects() {
        EMClient.getInstance().callManager().peerEnds(CallError.REJECTED, false);
    }

    /** The peer the app is calling is busy. */
    public static void peerIsBusy() {
        EMClient.getInstance().callManager().peerEnds(CallError.ERROR_BUSY, false);
    }

    /** The peer the app is calling lets it ring out. */
    public static void peerDoesNotAnswer() {
        EMClient.getInstance().callManager().peerEnds(CallError.ERROR_NORESPONSE, false);
    }

    /** The peer hangs up the current call (or cancels its own call before the app answers). */
    public static void peerHangsUp() {
        EMClient.getInstance().callManager().peerEnds(CallError.ERROR_NONE, true);
    }

    /** The current call's network turns unstable; {@code noData}: no media arrives at all. */
    public static void networkUnstable(boolean noData) {
        EMClient.getInstance().callManager().network(CallState.NETWORK_UNSTABLE,
                noData ? CallError.ERROR_NO_DATA : CallError.ERROR_NONE);
    }

    /** The current call's network is normal again. */
    public static void networkNormal() {
        EMClient.getInstance().callManager().network(CallState.NETWORK_NORMAL, CallError.ERROR_NONE);
    }

    /** Whether the app has paused its voice in the current call (what the peer would hear). */
    public static boolean appVoicePaused() {
        return EMClient.getInstance().callManager().voicePaused();
    }

    /**
     * The user signs in on another device: if that is the app's connected user, the app is
     * disconnected with USER_LOGIN_ANOTHER_DEVICE and its call dropped. True if the app was.
     */
    public static boolean signInOnAnotherDevice(String user) {
        return EMClient.getInstance().signedInElsewhere(user);
    }

    // ---- server ----

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static synchronized int authenticate(String user, String password) {
        if (user == null || user.isEmpty() || password == null) {
            return EMError.USER_AUTHENTICATION_FAILED;
        }
        if (!passwords.containsKey(user)) {
            passwords.put(user, password);
        }
        return passwords.get(user).equals(password) ? EMError.EM_NO_ERROR : EMError.USER_AUTHENTICATION_FAILED;
    }

    static synchronized boolean isOnline(String user) {
        return online.contains(user);
    }

    private static Map<String, EMConversation> conversationsOf(String owner) {
        Map<String, EMConversation> map = conversations.get(owner);
        if (map == null) {
            map = new HashMap<>();
            conversations.put(owner, map);
        }
        return map;
    }

    static synchronized EMConversation conversation(String owner, String id, EMConversationType type, boolean create) {
        Map<String, EMConversation> map = conversationsOf(owner);
        EMConversation conversation = map.get(id);
        if (conversation == null && create && id != null) {
            conversation = new EMConversation(id, type == null ? EMConversationType.Chat : type);
            map.put(id, conversation);
        }
        return conversation;
    }

    /** The owner's conversation a message belongs in: the other user's, or the room's/group's. */
    static EMConversation conversation(String owner, EMMessage message, boolean create) {
        String id = message.getChatType() != EMMessage.ChatType.Chat
                || message.direct() == EMMessage.Direct.SEND ? message.getTo() : message.getFrom();
        return conversation(owner, id, EMConversationType.valueOf(message.getChatType().name()), create);
    }

    static synchronized EMMessage find(String owner, String msgId) {
        for (EMConversation conversation : conversationsOf(owner).values()) {
            EMMessage message = conversation.find(msgId);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    static synchronized boolean replace(String owner, EMMessage message) {
        for (EMConversation conversation : conversationsOf(owner).values()) {
            if (conversation.replace(message)) {
                return true;
            }
        }
        return false;
    }

    static synchronized EMChatRoom room(String roomId) {
        return rooms.get(roomId);
    }

    static synchronized void leaveRoom(String user, String roomId) {
        EMChatRoom room = rooms.get(roomId);
        if (room != null) {
            synchronized (room) {
                room.members.remove(user);
            }
        }
    }

    /** Stores a received copy in each recipient's conversation and hands it to the app if it is the recipient. */
    static void deliver(EMMessage sent) {
        List<String> recipients;
        if (sent.getChatType() == EMMessage.ChatType.Chat) {
            recipients = Collections.singletonList(sent.getTo());
        } else {
            EMChatRoom room = room(sent.getTo());
            recipients = room == null ? Collections.<String>emptyList() : room.getMemberList();
        }
        for (String user : recipients) {
            if (user == null || user.equals(sent.getFrom())) {
                continue;
            }
            EMMessage copy = sent.receivedCopy();
            conversation(user, copy, true).insertMessage(copy);
            if (!EMClient.getInstance().receive(user, copy)) {
                synchronized (EMServerStandIn.class) {
                    List<EMMessage> waiting = undelivered.get(user);
                    if (waiting == null) {
                        waiting = new ArrayList<>();
                        undelivered.put(user, waiting);
                    }
                    waiting.add(copy);
                }
            }
        }
    }

    static synchronized List<EMMessage> takeUndelivered(String user) {
        List<EMMessage> waiting = undelivered.remove(user);
        return waiting == null ? new ArrayList<EMMessage>() : waiting;
    }
}
