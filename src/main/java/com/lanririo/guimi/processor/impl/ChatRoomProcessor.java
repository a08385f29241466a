/*
 * Tells the server that the login user left a room by posting the access token and room id through
 * NetUtils. The caller's handler receives the answer.
 */
package com.lanririo.guimi.processor.impl;

import android.content.Context;

import com.lanririo.guimi.util.net.NativeJsonHttpResponseHandler;
import com.lanririo.guimi.util.net.NetUtils;
import com.loopj.android.http.RequestParams;

/** The server's chat-room API. */
public class ChatRoomProcessor {

    private final Context context;

    public ChatRoomProcessor(Context context) {
        this.context = context;
    }

    /** Tells the server that the login user left the room. */
    public void exitChatRoom(NativeJsonHttpResponseHandler handler, String token, String roomId) {
        // Fresh parameters on each call, holding the token and the room id only.
        RequestParams params = new RequestParams();
        params.put("access_token", token);
        params.put("room_id", roomId);
        NetUtils.post(context, "chatroom/exit", params, handler);
    }
}
