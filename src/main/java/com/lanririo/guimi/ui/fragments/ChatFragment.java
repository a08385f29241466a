/*
 * Shows one conversation of the chat SDK and sends into it. The factory methods store the chat
 * type and conversation id; onCreate turns them into the SDK's ChatType and registers for incoming
 * messages and video events. Every change — open, send or receive — goes through loadMessages,
 * which copies the conversation's messages into the list backing the adapter, marks them read and
 * broadcasts CLEAR_UNREAD. A chat room must be joined before its messages load. The listener and
 * bus registrations span onCreate to onDestroy.
 */
package com.lanririo.guimi.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMMessageListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.lanririo.guimi.R;
import com.lanririo.guimi.event.SendSmallVideoEvent;
import com.lanririo.guimi.huanxin.HXHelper;
import com.lanririo.guimi.util.HxUtils;
import com.lanririo.guimi.vo.ChatRoomInfo;
import com.lanririo.guimi.vo.GiftPack;
import com.lanririo.guimi.vo.GroupInfo;
import com.lanririo.guimi.vo.Userinfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation of the chat screen: its messages, oldest first, a text input and a send button.
 * Typed text goes out as a text message through the chat manager; the messages that arrive for
 * this conversation are added as they come; a short video from the preview screens
 * ({@link SendSmallVideoEvent}) goes out as a video message. A chat room is joined on opening.
 */
public class ChatFragment extends BaseFragment implements EMMessageListener {

    /** 0 one-to-one, 1 chat room, 2 group. */
    public static final String KEY_CHAT_TYPE = "chat_type";

    /** A gift pack to send again in a group chat, handed over by the chat screen. */
    public GiftPack giftPack;

    /**
     * Username of the other user for one-to-one chats, or the room or group id; null if the
     * factory got a null object.
     */
    private String conversationId;
    private EMMessage.ChatType chatType;
    /**
     * Backing list of the adapter; cleared and refilled in place, so the adapter keeps the same
     * list.
     */
    private final List<EMMessage> messages = new ArrayList<>();
    private ArrayAdapter<EMMessage> adapter;
    private EditText inputText;

    public static ChatFragment newInstance(Userinfo user, int unreadCount) {
        // The other user's AiaiNum becomes the chat user name through HXHelper.
        return create(0, user == null ? null : HXHelper.getHxUserName(user.getAiaiNum()), unreadCount);
    }

    /** activateTime: how long (ms) the room stays open for the user. */
    public static ChatFragment newInstance(ChatRoomInfo room, long activateTime) {
        // Chat rooms start with an unread count of 0.
        ChatFragment fragment = create(1, room == null ? null : room.roomId, 0);
        // The arguments always exist here because create set them.
        fragment.getArguments().putLong("room_activate_time", activateTime);
        return fragment;
    }

    public static ChatFragment newInstance(GroupInfo group, int unreadCount) {
        return create(2, group == null ? null : group.groupId, unreadCount);
    }

    private static ChatFragment create(int type, String id, int unreadCount) {
        Bundle args = new Bundle();
        args.putInt(KEY_CHAT_TYPE, type);
        args.putString("id", id);
        // Stored under unread_msg and not read by this class.
        args.putInt("unread_msg", unreadCount);
        ChatFragment fragment = new ChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        conversationId = getArguments().getString("id");
        int type = getArguments().getInt(KEY_CHAT_TYPE);
        // Type 1 gives ChatRoom and 2 gives GroupChat; any other value, including 0, gives a
        // one-to-one Chat.
        chatType = type == 1 ? EMMessage.ChatType.ChatRoom : type == 2 ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat;
        // Registered in onCreate rather than onCreateView, so messages that arrive while the view
        // is being rebuilt are still caught.
        EMClient.getInstance().chatManager().addMessageListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        inputText = (EditText) view.findViewById(R.id.chat_input);
        adapter = new ArrayAdapter<EMMessage>(getActivity(), android.R.layout.simple_list_item_1, messages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                EMMessage message = getItem(position);
                // Text bodies show their text. Other bodies show a label: video messages get the
                // video label, and every other kind gets the picture label.
                row.setText(message.getBody() instanceof EMTextMessageBody
                        ? ((EMTextMessageBody) message.getBody()).getMessage()
                        : getString(message.getType() == EMMessage.Type.VIDEO ? R.string.chat_video : R.string.chat_picture));
                // Sent messages sit on the end side and received ones on the start side.
                row.setGravity(message.direct() == EMMessage.Direct.SEND ? Gravity.END : Gravity.START);
                return row;
            }
        };
        ((ListView) view.findViewById(R.id.chat_list)).setAdapter(adapter);
        view.findViewById(R.id.chat_send).setOnClickListener(v -> {
            // Trimmed first, so input of only spaces sends nothing.
            String text = inputText.getText().toString().trim();
            if (!text.isEmpty()) {
                sendMessage(EMMessage.createTxtSendMessage(text, conversationId));
                inputText.setText("");
            }
        });
        if (chatType == EMMessage.ChatType.ChatRoom) {
            // A chat room's messages load only after joining succeeds; a failed join shows the
            // SDK's message and loads nothing.
            EMClient.getInstance().chatroomManager().joinChatRoom(conversationId, new EMValueCallBack<EMChatRoom>() {
                @Override
                public void onSuccess(EMChatRoom room) {
                    loadMessages();
                }

                @Override
                public void onError(int error, String errorMsg) {
                    // The callback can come after the fragment has left its activity, so the toast
                    // is skipped then.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            loadMessages();
        }
        return view;
    }

    private EMConversation conversation() {
        // The SDK's conversation type is found by the ChatType constant's name, so both enums must
        // use the same names. The last argument asks the SDK to create the conversation if it does
        // not exist.
        return EMClient.getInstance().chatManager().getConversation(conversationId,
                EMConversation.EMConversationType.valueOf(chatType.name()), true);
    }

    private void loadMessages() {
        EMConversation conversation = conversation();
        if (conversation != null) {
            messages.clear();
            // The whole list is replaced each time rather than appended, so repeated reloads never
            // show duplicates.
            messages.addAll(conversation.getAllMessages());
            conversation.markAllMessagesAsRead();
            adapter.notifyDataSetChanged();
            // The messages are read: the controlled screen hides its unread badge.
            adapter.getContext().sendBroadcast(new Intent("com.lanririo.guimi.action.CLEAR_UNREAD"));
        }
    }

    private void sendMessage(EMMessage message) {
        // The SDK's create methods take no chat type, so it is set before sending, or room and
        // group messages would go out as one-to-one.
        message.setChatType(chatType);
        HxUtils.sendMessage(message, conversationId);
        // Reloads so the sent message appears right away.
        loadMessages();
    }

    /** The conversation holds what came; it is shown again when any of it is this conversation's. */
    @Override
    public void onMessageReceived(List<EMMessage> received) {
        for (EMMessage message : received) {
            // One-to-one messages are matched by sender and room or group messages by receiver.
            // For example, in a group chat a message with getTo() equal to conversationId reloads
            // the list, while a one-to-one message from that same id does not.
            boolean oneToOne = message.getChatType() == EMMessage.ChatType.Chat;
            if (oneToOne == (chatType == EMMessage.ChatType.Chat)
                    && conversationId != null && conversationId.equals(oneToOne ? message.getFrom() : message.getTo())) {
                loadMessages();
                // One reload picks up every new message, so the loop stops at the first match.
                return;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendSmallVideo(SendSmallVideoEvent event) {
        // The duration extra is in milliseconds and integer division turns it into seconds, so
        // 15300 gives 15. The thumbnail path is empty.
        sendMessage(EMMessage.createVideoSendMessage(event.intent.getStringExtra("path"), "",
                event.intent.getIntExtra("dur", 0) / 1000, conversationId));
    }

    /** The conversation's background: a picture, or a colour such as R.color.transparent. */
    public void changeBackground(int resId) {
        // Works only while the view exists; getView() is null before onCreateView and after
        // onDestroyView.
        getView().setBackgroundResource(resId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registrations in onCreate.
        EMClient.getInstance().chatManager().removeMessageListener(this);
        EventBus.getDefault().unregister(this);
    }
}
