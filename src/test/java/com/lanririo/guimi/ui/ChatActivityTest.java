package com.lanririo.guimi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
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
import com.lanririo.guimi.Host;
import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.fragments.ChatFragment;
import com.lanririo.guimi.vo.ChatRoomInfo;
import com.lanririo.guimi.vo.GroupInfo;
import com.lanririo.guimi.vo.Userinfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private static final String ME = "aiai1000001";
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = Host.startBackend();
        Host.login("13800000001", "123456");
        Host.idleUntil(() -> EMClient.getInstance().isConnected());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static ActivityController<ChatActivity> chat(int type, String key, Object info) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("need_check_info_complete", false).putExtra(ChatFragment.KEY_CHAT_TYPE, type);
        if (info instanceof ChatRoomInfo) {
            intent.putExtra(key, (ChatRoomInfo) info);
        } else {
            intent.putExtra(key, (android.os.Parcelable) info);
        }
        return Robolectric.buildActivity(ChatActivity.class, intent).setup();
    }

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

    private static String text(EMMessage message) {
        return ((EMTextMessageBody) message.getBody()).getMessage();
    }

    @Test
    public void oneToOneChatSendsShowsThePeerAndOpensItsSettings() throws Exception {
        EMServerStandIn.peerSendsText("aiai1000003", ME, "在吗");
        Userinfo peer = new Gson().fromJson("{\"aiaiNum\":\"1000003\",\"nickName\":\"小白\"}", Userinfo.class);
        ChatActivity activity = chat(0, "Userinfo", peer).get();
        assertEquals("小白", activity.getTitleBar().getTitleText().getText().toString());
        assertEquals("在吗|", rows(activity));

        type(activity, "你好");
        Host.idleUntil(() -> EMServerStandIn.messages("aiai1000003", ME).size() == 2);
        EMMessage sent = EMServerStandIn.messages("aiai1000003", ME).get(1);
        assertEquals("你好", text(sent));
        assertEquals(0, sent.getIntAttribute("send_user_vip"));
        EMServerStandIn.peerSendsText("aiai1000003", ME, "晚上好");
        Host.idleUntil(() -> rows(activity).equals("在吗|你好|晚上好|"));

        Host.click(activity.getTitleBar().getRightButton());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SingleChatSettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1000003", ((Userinfo) next.getParcelableExtra("user_info_key")).getAiaiNum());
    }

    @Test
    public void withoutTheChatLoginItSaysSoAndCloses() {
        EMClient.getInstance().logout(false);
        ChatActivity activity = chat(0, "Userinfo", new Userinfo()).get();
        assertEquals(activity.getString(R.string.chat_system_not_read), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aChatRoomIsLeftOnlyAfterTheConfirm() throws Exception {
        ChatRoomInfo room = new ChatRoomInfo();
        room.roomId = "room1";
        room.name = "夜聊";
        room.currentNumber = 2;
        ActivityController<ChatActivity> controller = chat(1, "chatroom_info", room);
        ChatActivity activity = controller.get();
        assertEquals("夜聊(2)", activity.getTitleBar().getTitleText().getText().toString());
        Host.idleUntil(() -> EMClient.getInstance().chatroomManager().getChatRoom("room1") != null);
        assertTrue(EMClient.getInstance().chatroomManager().getChatRoom("room1").getMemberList().contains(ME));

        // The left button asks; cancel stays.
        Host.click(activity.getTitleBar().getLeftButton());
        Dialog dialog = ShadowDialog.getLatestDialog();
        Host.click(dialog.findViewById(R.id.dialog_cancel));
        assertFalse(activity.isFinishing());
        // Back asks too; confirm leaves the room on the chat service and on the server.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertFalse(EMClient.getInstance().chatroomManager().getChatRoom("room1").getMemberList().contains(ME));
        Host.idleUntil(() -> !backend.chatRoom("room1").optJSONArray("members").toString().contains("1000001"));
    }

    @Test
    public void groupChatShowsItsMessagesAndOpensTheGroupInfo() {
        EMServerStandIn.joinRoom(ME, "g1");
        GroupInfo group = new GroupInfo();
        group.groupId = "g1";
        group.title = "闺蜜群";
        ChatActivity activity = chat(2, "group_info", group).get();
        assertEquals("闺蜜群", activity.getTitleBar().getTitleText().getText().toString());
        EMServerStandIn.joinRoom("aiai1000002", "g1");
        EMServerStandIn.peerSendsText("aiai1000002", "g1", "大家好");
        Host.idleUntil(() -> rows(activity).equals("大家好|"));
        type(activity, "嗨");
        Host.idleUntil(() -> EMServerStandIn.messages("aiai1000002", "g1").size() == 2);

        Host.click(activity.getTitleBar().getRightButton());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("g1", ((GroupInfo) next.getParcelableExtra("group_info")).groupId);
    }

    @Test
    public void aVideoSentFromItsPreviewGoesIntoTheOpenConversation() throws Exception {
        Userinfo peer = new Gson().fromJson("{\"aiaiNum\":\"1000002\"}", Userinfo.class);
        ChatActivity activity = chat(0, "Userinfo", peer).get();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "rec.mp4");
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(1024);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        VideoPreviewActivity preview = Robolectric.buildActivity(VideoPreviewActivity.class,
                new Intent().putExtra("videoPath", file.getPath())).setup().get();
        Host.click(preview.findViewById(R.id.avp_send));

        Host.idleUntil(() -> EMServerStandIn.messages("aiai1000002", ME).size() == 1);
        EMVideoMessageBody video = (EMVideoMessageBody) EMServerStandIn.messages("aiai1000002", ME).get(0).getBody();
        assertEquals(file.getPath(), video.getLocalUrl());
        assertEquals(3, video.getDuration());
        assertEquals(activity.getString(R.string.chat_video) + "|", rows(activity));
    }
}
