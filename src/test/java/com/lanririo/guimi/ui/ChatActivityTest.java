/*
 * Tests ChatActivity for one-to-one, chat room and group conversations, the HxUtils helpers for
 * gift and call-record messages, and what happens when the account signs in on another device.
 * setUp starts the backend, logs in through Host and waits until EMClient is connected, so every
 * test begins with a working chat login; tearDown closes all screens before stopping the backend.
 * chat() opens the screen with a chat type the tests use as 0 for one-to-one, 1 for a room and 2
 * for a group, each with its own extra key. EMServerStandIn is used both to inject the peers'
 * messages and to read what the app sent, while rows() reads what the list shows.
 */
package com.lanririo.guimi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMServerStandIn;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVideoMessageBody;
import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.Host;
import com.lanririo.guimi.R;
import com.lanririo.guimi.Screens;
import com.lanririo.guimi.event.SendSmallVideoEvent;
import com.lanririo.guimi.huanxin.HXHelper;
import com.lanririo.guimi.ui.fragments.ChatFragment;
import com.lanririo.guimi.ui.sm.SmLoginActivity;
import com.lanririo.guimi.util.HxUtils;
import com.lanririo.guimi.vo.ChatRoomInfo;
import com.lanririo.guimi.vo.GroupInfo;
import com.lanririo.guimi.vo.Userinfo;
import com.lanririo.guimi.vo.gson.BillingInfo;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * The chat name of the account that setUp logs in; EMServerStandIn.messages pairs a peer with
     * it to look up a conversation.
     */
    private static final String ME = "aiai1000001";
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = Host.startBackend();
        Host.login("13800000001", "123456");
        // The tests send and receive as soon as they start, so setUp waits for the chat connection
        // first.
        Host.idleUntil(() -> EMClient.getInstance().isConnected());
    }

    @After
    public void tearDown() {
        Screens.closeAll();
        backend.stop();
    }

    private static ChatActivity chat(int type, String key, Object info) {
        // need_check_info_complete is set to false, and the chat type goes in under ChatFragment's
        // key.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("need_check_info_complete", false).putExtra(ChatFragment.KEY_CHAT_TYPE, type);
        // putExtra overloads are chosen at compile time, so a ChatRoomInfo goes in under its own
        // static type and any other info object is cast to Parcelable.
        if (info instanceof ChatRoomInfo) {
            intent.putExtra(key, (ChatRoomInfo) info);
        } else {
            intent.putExtra(key, (Parcelable) info);
        }
        return Screens.open(ChatActivity.class, intent);
    }

    private static Userinfo user(String aiaiNum, String nickName) {
        return new Gson().fromJson("{\"aiaiNum\":\"" + aiaiNum + "\",\"nickName\":\"" + nickName + "\"}", Userinfo.class);
    }

    /**
     * Each row's view is built from the adapter with no view to reuse, and a '|' follows every
     * row: two rows read "a|b|", and an empty list reads "".
     */
    private static String rows(ChatActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.chat_list);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            text.append(((TextView) list.getAdapter().getView(i, null, list)).getText()).append('|');
        }
        return text.toString();
    }

    private static void type(ChatActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.chat_input)).setText(text);
        Host.click(activity.findViewById(R.id.chat_send));
    }

    private static String title(ChatActivity activity) {
        return activity.getTitleBar().getTitleText().getText().toString();
    }

    private static String text(EMMessage message) {
        return ((EMTextMessageBody) message.getBody()).getMessage();
    }

    @Test
    public void oneToOneChatSendsShowsThePeerAndOpensItsSettings() throws Exception {
        // The message arrives before the screen opens, so it has to come from the conversation's
        // history, as the only row.
        EMServerStandIn.peerSendsText("aiai1000003", ME, "在吗");
        ChatActivity activity = chat(0, "Userinfo", user("1000003", "小白"));
        assertEquals("小白", title(activity));
        assertEquals("在吗|", rows(activity));

        type(activity, "你好");
        // The conversation holds both directions: index 0 is the peer's message and index 1 is the
        // one just sent.
        Host.idleUntil(() -> EMServerStandIn.messages("aiai1000003", ME).size() == 2);
        EMMessage sent = EMServerStandIn.messages("aiai1000003", ME).get(1);
        assertEquals("你好", text(sent));
        // This account sends with send_user_vip set to 0.
        assertEquals(0, sent.getIntAttribute("send_user_vip"));
        EMServerStandIn.peerSendsText("aiai1000003", ME, "晚上好");
        // Rows follow the order in which messages arrived, whether sent or received.
        Host.idleUntil(() -> rows(activity).equals("在吗|你好|晚上好|"));

        // The right button opens the single-chat settings, with the peer's Userinfo under
        // user_info_key.
        Host.click(activity.getTitleBar().getRightButton());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SingleChatSettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1000003", ((Userinfo) next.getParcelableExtra("user_info_key")).getAiaiNum());

        // A video from the preview screens goes out in the open conversation.
        EventBus.getDefault().post(new SendSmallVideoEvent(new Intent().putExtra("path", "/v.mp4").putExtra("dur", 3000)));
        // By now there are four messages, counting the peer's second text at index 2, so the video
        // is at index 3.
        Host.idleUntil(() -> EMServerStandIn.messages("aiai1000003", ME).size() == 4);
        EMVideoMessageBody video = (EMVideoMessageBody) EMServerStandIn.messages("aiai1000003", ME).get(3).getBody();
        // The duration goes from milliseconds to seconds: a dur of 3000 is sent as 3.
        assertEquals("/v.mp4 3", video.getLocalUrl() + " " + video.getDuration());
    }

    @Test
    public void withoutTheChatLoginItSaysSoAndCloses() {
        // With the chat client logged out, opening any chat shows the chat_system_not_read toast
        // and finishes the screen.
        EMClient.getInstance().logout(false);
        ChatActivity activity = chat(0, "Userinfo", new Userinfo());
        assertEquals(activity.getString(R.string.chat_system_not_read), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aChatRoomIsLeftOnlyAfterTheConfirm() throws Exception {
        ChatRoomInfo room = new ChatRoomInfo();
        room.roomId = "room1";
        room.name = "夜聊";
        room.currentNumber = 2;
        ChatActivity activity = chat(1, "chatroom_info", room);
        // The room's title is the name followed by currentNumber in brackets, so a count of 2
        // appends "(2)".
        assertEquals("夜聊(2)", title(activity));
        // Opening the screen joins the room, so the test waits until the client holds the room and
        // then checks that ME is a member.
        Host.idleUntil(() -> EMClient.getInstance().chatroomManager().getChatRoom("room1") != null);
        assertTrue(EMClient.getInstance().chatroomManager().getChatRoom("room1").getMemberList().contains(ME));

        // The left button asks; cancel stays.
        Host.click(activity.getTitleBar().getLeftButton());
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel));
        assertFalse(activity.isFinishing());
        // Back asks too; confirm leaves the room on the chat service and on the server.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Confirming the dialog that back opens finishes the screen and takes ME out of the room.
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));
        assertTrue(activity.isFinishing());
        Screens.closeAll();
        assertFalse(EMClient.getInstance().chatroomManager().getChatRoom("room1").getMemberList().contains(ME));
        // The backend learns of the leave later than the client, so the test waits until only the
        // other member, 1000002, is left.
        Host.idleUntil(() -> backend.chatRoom("room1").optJSONArray("members").length() == 1);
        assertEquals("1000002", backend.chatRoom("room1").optJSONArray("members").optString(0));
    }

    @Test
    public void groupChatShowsItsMessagesAndOpensTheGroupInfo() {
        // Both accounts join g1 first, so the peer's message to the group reaches the login user's
        // screen.
        EMServerStandIn.joinGroup(ME, "g1");
        EMServerStandIn.joinGroup("aiai1000002", "g1");
        GroupInfo group = new GroupInfo();
        group.groupId = "g1";
        group.title = "闺蜜群";
        ChatActivity activity = chat(2, "group_info", group);
        assertEquals("闺蜜群", title(activity));
        EMServerStandIn.peerSendsText("aiai1000002", "g1", "大家好");
        Host.idleUntil(() -> rows(activity).equals("大家好|"));
        type(activity, "嗨");
        // The group's stored messages count the peer's greeting and the reply typed here.
        Host.idleUntil(() -> EMServerStandIn.messages("aiai1000002", "g1").size() == 2);

        // In a group, the right button opens GroupInfoActivity with the GroupInfo under
        // group_info.
        Host.click(activity.getTitleBar().getRightButton());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("g1", ((GroupInfo) next.getParcelableExtra("group_info")).groupId);
    }

    @Test
    public void giftsGoOutWithTheirAttributesAndCallRecordsStayInTheConversation() throws Exception {
        BillingInfo bill = new Gson().fromJson("{\"from_nick_name\":\"小蓝\",\"to_nick_name\":\"阿木\",\"count\":3,"
                + "\"gift_name\":\"玫瑰\",\"gift_id\":\"g7\",\"gift_pic\":\"rose.png\"}", BillingInfo.class);
        // The gift is sent straight through HxUtils without a screen; the bill's fields become
        // string attributes on the message.
        HxUtils.sendGiftMessage("aiai1000002", bill);
        Host.idleUntil(() -> EMServerStandIn.messages("aiai1000002", ME).size() == 1);
        EMMessage gift = EMServerStandIn.messages("aiai1000002", ME).get(0);
        StringBuilder attributes = new StringBuilder().append(gift.getIntAttribute("type"));
        for (String name : new String[]{"from", "to", "obj", "count", "gift_id", "gift_pic", "template"}) {
            attributes.append(' ').append(gift.getStringAttribute(name));
        }
        // Expected: type 2, the two nicknames, the gift name as obj, count 3, the gift id and
        // picture, and a template with placeholders left unfilled.
        assertEquals("2 小蓝 阿木 玫瑰 3 g7 rose.png {from}给{to}赠送了 {obj}×{count}", attributes.toString());

        // The last argument is a duration in seconds: 125 is 2 min 5 s, shown as 02:05 with no
        // hour field.
        HxUtils.sendCallRecordMessage(RuntimeEnvironment.getApplication(), false, 0, 0, "aiai1000003", 2, 125);
        HxUtils.sendCallRecordMessage(RuntimeEnvironment.getApplication(), true, 1, 0, "aiai1000003", 0, 3725);
        List<EMMessage> records = EMClient.getInstance().chatManager().getConversation("aiai1000003").getAllMessages();
        assertEquals("约跳时长 02:05", text(records.get(0)));
        assertTrue(records.get(0).getBooleanAttribute("is_yt_call"));
        // 3725 s is 3600 + 120 + 5, so an hour field appears: 01:02:05.
        assertEquals("约跳时长 01:02:05", text(records.get(1)));
        // The second record is stored as coming from the peer, with a VIP flag of 1.
        assertEquals("aiai1000003", records.get(1).getFrom());
        assertEquals(1, records.get(1).getIntAttribute("send_user_vip"));
        // Call records are only written to the local conversation; none reach the server.
        assertEquals(0, EMServerStandIn.messages("aiai1000003", ME).size());
        List<Intent> told = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The latest broadcast announces the second record by its msgid.
        assertEquals("com.lanririo.guimi.action.NEW_MESSAGE_RECEIVE", told.get(told.size() - 1).getAction());
        assertEquals(records.get(1).getMsgId(), told.get(told.size() - 1).getStringExtra("msgid"));
    }

    @Test
    public void theChatLoginEndsWhenTheAccountSignsInElsewhere() throws Exception {
        assertEquals(HXHelper.getHxUserName("1000001"), EMClient.getInstance().getCurrentUser());
        // signInOnAnotherDevice returns true once the conflict has been pushed to the login
        // account.
        assertTrue(EMServerStandIn.signInOnAnotherDevice(ME));
        Host.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // The conflict logs out both the chat client and AccountHandler before the dialog screen
        // is checked.
        AccountConflictDialogActivity dialog = (AccountConflictDialogActivity) Host.startNext();
        assertFalse(EMClient.getInstance().isLoggedInBefore());
        assertNull(AccountHandler.getInstance().getLoginUser());
        assertEquals(dialog.getString(R.string.offline_tips_content), ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        // APP_EXIT spares a screen it names.
        dialog.sendBroadcast(new Intent("com.lanririo.guimi.action.APP_EXIT").putExtra("ignore_activitys", new String[]{"AccountConflictDialogActivity"}));
        // An APP_EXIT whose ignore_activitys lists the dialog's simple class name leaves the
        // dialog open.
        Host.idleUntil(() -> true);
        assertFalse(dialog.isFinishing());
        // Its button opens the login screen; the logout's APP_EXIT closes it.
        Host.click(dialog.findViewById(R.id.positive));
        // The positive button opens SmLoginActivity, and the dialog then finishes on its own.
        assertEquals(SmLoginActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
        Host.idleUntil(dialog::isFinishing);
    }
}
