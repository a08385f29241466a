package com.hyphenate.chat;

import com.hyphenate.EMError;
import com.hyphenate.EMValueCallBack;

/**
 * Stand-in for the Hyphenate chat SDK's chat-room manager: joining and leaving rooms on the
 * in-memory chat server (a room is made when first joined).
 */
public class EMChatRoomManager {

    public void joinChatRoom(final String roomId, final EMValueCallBack<EMChatRoom> callback) {
        EMServerStandIn.post(new Runnable() {
            @Override
            public void run() {
                EMClient client = EMClient.getInstance();
                if (!client.isConnected()) {
                    callback.onError(EMError.USER_NOT_LOGIN, "not connected to the chat server");
                } else {
                    callback.onSuccess(EMServerStandIn.joinRoom(client.getCurrentUser(), roomId));
                }
            }
        });
    }

    public void leaveChatRoom(String roomId) {
        EMServerStandIn.leaveRoom(EMClient.getInstance().getCurrentUser(), roomId);
    }

    /** The room, or null if the server has none by that id. */
    public EMChatRoom getChatRoom(String roomId) {
        return EMServerStandIn.room(roomId);
    }
}
