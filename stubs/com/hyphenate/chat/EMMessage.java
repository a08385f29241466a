package com.hyphenate.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Hyphenate chat SDK: a chat message with a body and typed attributes. A new
 * message gets an id and the time; a message to send is from the logged-in user, a received one
 * to it. Reading an attribute that is absent or of another type throws HyphenateException.
 */
public class EMMessage implements Parcelable {

    public enum Type { TXT, IMAGE, VIDEO }

    public enum ChatType { Chat, GroupChat, ChatRoom }

    public enum Status { CREATE, INPROGRESS, SUCCESS, FAIL }

    public enum Direct { SEND, RECEIVE }

    private String msgId = UUID.randomUUID().toString();
    private String from;
    private String to;
    private Type type;
    private ChatType chatType = ChatType.Chat;
    private Status status = Status.CREATE;
    private Direct direct;
    private long msgTime = System.currentTimeMillis();
    private EMMessageBody body;
    private final Map<String, Object> attributes = new HashMap<>();
    boolean unread;
    EMCallBack callback;

    private EMMessage() {
    }

    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage();
        message.type = type;
        message.direct = Direct.SEND;
        message.from = EMClient.getInstance().getCurrentUser();
        return message;
    }

    public static EMMessage createReceiveMessage(Type type) {
        EMMessage message = new EMMessage();
        message.type = type;
        message.direct = Direct.RECEIVE;
        message.to = EMClient.getInstance().getCurrentUser();
        message.unread = true;
        return message;
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        return createSendMessage(Type.TXT, new EMTextMessageBody(content), to);
    }

    public static EMMessage createImageSendMessage(String imagePath, boolean sendOriginalImage, String to) {
        // sendOriginalImage is ignored in this stub, unlike the Hyphenate SDK, which uses it to
        // choose between sending the original image and a compressed one.
        return createSendMessage(Type.IMAGE, new EMImageMessageBody(new File(imagePath)), to);
    }

    public static EMMessage createVideoSendMessage(String videoPath, String thumbPath, int timeLength, String to) {
        return createSendMessage(Type.VIDEO,
                new EMVideoMessageBody(videoPath, thumbPath, timeLength, new File(videoPath).length()), to);
    }

    private static EMMessage createSendMessage(Type type, EMMessageBody body, String to) {
        EMMessage message = createSendMessage(type);
        message.body = body;
        message.to = to;
        return message;
    }

    public void addBody(EMMessageBody body) {
        this.body = body;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public Type getType() {
        return type;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public Status status() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Direct direct() {
        return direct;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        this.callback = callback;
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public void setAttribute(String name, int value) {
        attributes.put(name, value);
    }

    public void setAttribute(String name, boolean value) {
        attributes.put(name, value);
    }

    public String getStringAttribute(String name) throws HyphenateException {
        return attribute(name, String.class);
    }

    public String getStringAttribute(String name, String defaultValue) {
        Object value = attributes.get(name);
        return value instanceof String ? (String) value : defaultValue;
    }

    public int getIntAttribute(String name) throws HyphenateException {
        return attribute(name, Integer.class);
    }

    public int getIntAttribute(String name, int defaultValue) {
        Object value = attributes.get(name);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public boolean getBooleanAttribute(String name) throws HyphenateException {
        return attribute(name, Boolean.class);
    }

    public boolean getBooleanAttribute(String name, boolean defaultValue) {
        Object value = attributes.get(name);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    private <T> T attribute(String name, Class<T> type) throws HyphenateException {
        Object value = attributes.get(name);
        if (!type.isInstance(value)) {
            throw new HyphenateException(EMError.GENERAL_ERROR, "attribute " + name + " is not a " + type.getSimpleName());
        }
        return type.cast(value);
    }

    /** The copy a recipient gets: the same id and content, received and unread. */
    EMMessage receivedCopy() {
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        EMMessage copy = CREATOR.createFromParcel(parcel);
        parcel.recycle();
        copy.direct = Direct.RECEIVE;
        copy.status = Status.SUCCESS;
        copy.unread = true;
        return copy;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgId);
        dest.writeString(from);
        dest.writeString(to);
        dest.writeString(type.name());
        dest.writeString(chatType.name());
        dest.writeString(status.name());
        dest.writeString(direct.name());
        dest.writeLong(msgTime);
        dest.writeSerializable(body);
        dest.writeMap(attributes);
        dest.writeInt(unread ? 1 : 0);
    }

    public static final Creator<EMMessage> CREATOR = new Creator<EMMessage>() {
        @Override
        public EMMessage createFromParcel(Parcel in) {
            EMMessage message = new EMMessage();
            message.msgId = in.readString();
            message.from = in.readString();
            message.to = in.readString();
            message.type = Type.valueOf(in.readString());
            message.chatType = ChatType.valueOf(in.readString());
            message.status = Status.valueOf(in.readString());
            message.direct = Direct.valueOf(in.readString());
            message.msgTime = in.readLong();
            message.body = (EMMessageBody) in.readSerializable();
            in.readMap(message.attributes, EMMessage.class.getClassLoader());
            message.unread = in.readInt() == 1;
            return message;
        }

        @Override
        public EMMessage[] newArray(int size) {
            return new EMMessage[size];
        }
    };
}
