/*
 * Runs the controlled side of a remote session: packets from the remote controller are forwarded
 * to the local Bluetooth controller, and the screen shows both users plus a tip and a background
 * that match the current mode. onCreate calls connection() first, which attaches
 * connectionListener. Then initView reads the intent extras, takes both controllers from
 * BluetoothContext and registers packetListener. Last, initActionBar fills the title bar, or
 * finishes if BluetoothContext has no current packet. Music packets are split into timed steps
 * queued on handler with what 0; close and error packets, the title bar's right button when
 * connected, and onDestroy all drop those queued steps. A priority broadcast receiver shows an
 * unread badge for chat messages from the controlling user and passes other messages to
 * notifyNewMessage.
 */
package com.lanririo.guimi.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.tencent.stat.StatService;
import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.bluetooth.LocalBluetoothController;
import com.lanririo.guimi.bluetooth.RemoteBluetoothController;
import com.lanririo.guimi.huanxin.HXHelper;
import com.lanririo.guimi.obj.AccountInfo;
import com.lanririo.guimi.remote.ConnectionListener;
import com.lanririo.guimi.remote.PacketListener;
import com.lanririo.guimi.remote.model.CrlPacket;
import com.lanririo.guimi.remote.model.Packet;
import com.lanririo.guimi.ui.widget.SlideLayout;
import com.lanririo.guimi.ui.widget.TitleBar;
import com.lanririo.guimi.ui.widget.XAADraweeView;
import com.lanririo.guimi.util.DialogUtils;
import com.lanririo.guimi.util.FrescoUtils;
import com.lanririo.guimi.util.StringUtils;
import com.lanririo.guimi.util.Tools;
import com.lanririo.guimi.util.net.NetUtils;
import com.lanririo.guimi.vo.Userinfo;

import java.util.Properties;

/**
 * <p>受控端界面</p>
 */
public class AcceptControlledActivity extends BaseActionBarActivity implements View.OnClickListener, SlideLayout.OnLeftSlideListener {

    /**
     * Background image that setModePhoto swaps for each session mode; it is cleared for the stop
     * mode.
     */
    ImageView modeBackground;

    //双方头像
    XAADraweeView controlFace;
    XAADraweeView deviceFace;

    ImageView loveLine;

    //双方名字
    TextView controlNickname;
    TextView deviceNickname;
    //tip文字
    TextView tipText;

    /**
     * Unread badge: the receiver shows it for the controlling user's messages, and it is hidden on
     * CLEAR_UNREAD or when the chat is opened.
     */
    TextView unreadMessage;

    /**
     * Tapping it or sliding it left opens ChatActivity with the controlling user.
     */
    SlideLayout chatLayout;


    private TitleBar titleBar;
    /**
     * 弹出警告的对话框
     */
    private DialogUtils dialogUtils;

    /**
     * Receives every forwarded control packet, either directly from packetListener or later
     * through handler for music steps.
     */
    private LocalBluetoothController localController;

    /**
     * Source of session packets; connection() and initView each fetch it again from
     * BluetoothContext.
     */
    private RemoteBluetoothController remoteController;

    /**
     * The controlling user, read from the "Userinfo" extra; it supplies the nickname, the avatar,
     * the chat partner and the statistics key.
     */
    private Userinfo userInfo;

    private String sessionToken;

    /**
     * Registered in onCreate and unregistered in onDestroy, so each created activity holds exactly
     * one registration.
     */
    private BroadcastReceiver messageReceiver;

    /**
     * Handles the dialog shown when the remote link is down. OK opens wireless settings while
     * NetUtils reports network type 0, and otherwise retries connection(). Cancel finishes the
     * activity.
     */
    View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.dialog_btn_ok) {
                if (NetUtils.getNetworkType(AcceptControlledActivity.this) == 0) {
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                } else {
                    connection();
                }
            } else if (v.getId() == R.id.dialog_btn_cancel) {
                AcceptControlledActivity.this.finish();

            }
            // Runs after both branches, so the dialog closes even when the activity is finishing.
            dialogUtils.dismiss();
        }

    };

    /**
     * 此结构仅适宜受控端成功连接到设控端
     */
    ConnectionListener connectionListener = new ConnectionListener() {


        /**
         * 监听连接关闭
         */
        @Override
        public void connectionClosed() {
            //如果远程连接出现问题，则退出远程
            dialogUtils.show(getString(R.string.error_network_unusual), getString(R.string.error_network_disconnected), R.drawable.icon_dialog_tips, finishClickListener, null);


        }

        /**
         * 连接断开且捕捉到抛出的异常
         *
         * @param e 异常
         */
        @Override
        public void connectionClosedOnError(Exception e) {
            //如果远程连接出现问题，则退出远程
            dialogUtils.show(getString(R.string.error_network_unusual), getString(R.string.error_network_disconnected), R.drawable.icon_dialog_tips, finishClickListener, null);

        }

        /**
         * 重新连接成功
         */
        @Override
        public void reconnectionSuccessful() {
            //出现异常重新连接且成功了,关闭弹出框
            dialogUtils.dismiss();
        }

        @Override
        public void connetionSuccess() {

        }


    };

    /**
     * Only the tip and background updates are posted through runOnUiThread; forwarding and handler
     * scheduling run on the thread that delivers the packet.
     */
    PacketListener packetListener = new PacketListener() {
        @Override
        public void processPacket(Packet packet) {
            final CrlPacket.Model model;

            // Every control packet is forwarded. Only the session's own packet also updates the
            // screen and cancels pending music steps.
            if (packet.getAction() == Packet.Action.control) {
                CrlPacket crlPacket = (CrlPacket) packet;
                model = crlPacket.getModel();
                if (BluetoothContext.getInstance().isSessionPacket(crlPacket)) {

                    // Pending steps are removed before the new ones below are queued, so an older
                    // music sequence cannot interleave with a newer one.
                    handler.removeMessages(0);

                    // The text is computed here so the Runnable captures a final value.
                    final String text = getMessage(model);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tipText.setText(text);
                            setModePhoto(model);
                        }
                    });
                }

                // The music list is a comma-separated list of step values. Each entry must parse
                // as a byte (-128 to 127); an entry such as "200" makes Byte.parseByte throw
                // NumberFormatException.
                if (CrlPacket.Model.aiai_music == model) {
                    String[] strs = null;
                    String musics = crlPacket.getMusicValues();

                    if (musics != null) {
                        strs = musics.split(",");
                    }

                    int time = crlPacket.getTime();

                    // A missing or non-positive duration falls back to 3000 ms for the whole
                    // sequence.
                    if (time <= 0) {
                        time = 3 * 1000;
                    }

                    if (strs != null && strs.length > 0) {
                        // Integer division spreads the steps evenly. For example, 3000 ms with
                        // "10,20,30" gives interval = 1000, so the steps go out at 0, 1000 and 2000 ms.
                        // If there are more entries than milliseconds, interval is 0 and every step fires
                        // at once.
                        int interval = time / strs.length;
                        for (int i = 0; i < strs.length; i++) {
                            // Each step is a copy, so its value can differ per step without
                            // altering crlPacket. Steps go out with their mode as received, not
                            // through ChangeInteractionMode.
                            CrlPacket stepPacket = crlPacket.copy();
                            stepPacket.setValue(Byte.parseByte(strs[i]));
                            Message message = handler.obtainMessage();
                            message.what = 0;
                            message.obj = stepPacket;
                            handler.sendMessageDelayed(message, i * interval);
                        }
                    } else {
                        // With no music list, the packet is forwarded once with its interaction
                        // mode mapped.
                        localController.sendPacket(ChangeInteractionMode(crlPacket));
                    }

                } else {
                    localController.sendPacket(ChangeInteractionMode(crlPacket));
                }


            } else if (packet.getAction() == Packet.Action.close) {//结束
                handler.removeMessages(0);
                BluetoothContext.getInstance().setCurrentPacket(null);
                BluetoothContext.getInstance().sendPacket(BluetoothContext.buildStopPacket());

                // Detaching the title and chat clicks leaves the dialog's finish button as the
                // only action, so no close packet or chat launch can follow.
                clearAllViewClickListener();
                dialogUtils.show(3, finishClickListener);

            } else if (packet.getAction() == Packet.Action.error) {
                handler.removeMessages(0);
                BluetoothContext.getInstance().setCurrentPacket(null);
                BluetoothContext.getInstance().sendPacket(BluetoothContext.buildStopPacket());

                clearAllViewClickListener();
                dialogUtils.show(getString(R.string.error_network_unusual), getString(R.string.error_network_disconnected), R.drawable.icon_dialog_tips, finishClickListener, null);
            }

        }
    };

    /**
     * Finishes first, then dismisses the dialog, for the session-end and network-error dialogs.
     */
    View.OnClickListener finishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AcceptControlledActivity.this.finish();
            dialogUtils.dismiss();
        }
    };


    /**
     * Created with the no-argument constructor, so it runs on the thread that builds the activity.
     * Messages with what 0 carry one music step packet in obj.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                localController.sendPacket((CrlPacket) msg.obj);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_remote_accept);
        // connection() runs before initView, so connectionListener is attached before the views
        // and dialogUtils exist.
        connection();
        initView();
        initActionBar();

        //注册一个接收消息的BroadcastReceiver
        messageReceiver = new NewMessageBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("com.lanririo.guimi.action.NEW_MESSAGE_RECEIVE");
        intentFilter.addAction("com.lanririo.guimi.action.CLEAR_UNREAD");
        // Priority 100 on an ordered broadcast lets this receiver call abortBroadcast before
        // lower-priority receivers see the message.
        intentFilter.setPriority(100);
        registerReceiver(messageReceiver, intentFilter);
    }

    private void initView() {
        modeBackground = (ImageView) findViewById(R.id.iv_mode_bg);

        controlFace = (XAADraweeView) findViewById(R.id.iv_controll_face);
        controlFace.setHierarchy(FrescoUtils.buildHierarchy(controlFace.getResources(), R.drawable.fs_header_default_img));
        deviceFace = (XAADraweeView) findViewById(R.id.iv_device_face);
        deviceFace.setHierarchy(FrescoUtils.buildHierarchy(deviceFace.getResources(), R.drawable.fs_header_default_img));
        loveLine = (ImageView) findViewById(R.id.iv_love_line);

        controlNickname = (TextView) findViewById(R.id.txt_controll_nickname);
        deviceNickname = (TextView) findViewById(R.id.txt_device_nickname);

        tipText = (TextView) findViewById(R.id.txt_tip);
        unreadMessage = (TextView) findViewById(R.id.unread_message);

        chatLayout = (SlideLayout) findViewById(R.id.chat);
        chatLayout.setOnClickListener(this);
        chatLayout.setOnLeftSlideListener(this);

        // The launching intent must carry extras that include a Serializable "Userinfo"; userInfo
        // is dereferenced at once.
        Bundle arguments = getIntent().getExtras();
        sessionToken = arguments.getString("session_token");
        userInfo = (Userinfo) arguments.getSerializable("Userinfo");
        // The logged-in account is the device side of the session; the controlling user comes from
        // the extras.
        AccountInfo deviceInfo = AccountHandler.getInstance().getLoginUser();
        controlNickname.setText(userInfo.getNickName());
        deviceNickname.setText(deviceInfo.getNickName());
        //设置双方头像
        if (StringUtils.isNotEmpty(userInfo.getPicList())) {
            controlFace.setImageURI(Uri.parse(Tools.getHeaderUrl(userInfo.getPicList())));
        }

        if (StringUtils.isNotEmpty(deviceInfo.getPicList())) {
            deviceFace.setImageURI(Uri.parse(Tools.getHeaderUrl(deviceInfo.getPicList())));
        }

        // Initial tip built with the controller's nickname; the first session packet replaces it
        // with a mode message.
        tipText.setText(String.format(getString(R.string.are_you_ready), userInfo.getNickName()));

        //获取本地控制器
        localController = BluetoothContext.getInstance().getLocalController();
        //获取远程控制器
        remoteController = BluetoothContext.getInstance().getRemoteController();
        //添加数据监听器
        remoteController.addPacketListener(packetListener);


        dialogUtils = DialogUtils.with(findViewById(R.id.dialog_action_alert));
        //此时远程控制器可能处于关闭状态
        if (!remoteController.isConnected()) {
            //弹出警告对话框
            dialogUtils.show(7, dialogClickListener);
        }
        // Starts the timed "remoteTime" event keyed by both users; onDestroy ends it with the same
        // keys.
        Properties prop = new Properties();
        prop.put("controlUser", userInfo.getAiaiNum());
        prop.put("deviceUser", AccountHandler.getInstance().getLoginUser().getAiaiNum());
        StatService.trackCustomBeginKVEvent(this, "remoteTime", prop);
        initContectLine();

    }

    private void initContectLine() {
    }

    /**
     * Runs after initView. If BluetoothContext holds no current packet, the activity finishes
     * without a title bar, so titleBar stays null.
     */
    void initActionBar() {
        CrlPacket packet = BluetoothContext.getInstance().getCurrentPacket();
        if (packet == null) {
            finish();
        } else {
            titleBar = getTitleBar();

            titleBar.display(3);
            // The left label shows the packet's target number and the right label its sender
            // number.
            titleBar.getLeftUserText().setText(packet.getToAiaiNum());
            titleBar.getRightUserText().setText(packet.getFromAiaiNum());
            // The left button is hidden and back is blocked, so the right button is the way out of
            // the session.
            titleBar.getLeftButton().setVisibility(View.GONE);

            // The right label depends on the remote connection state at the time the activity is
            // created.
            if (BluetoothContext.getInstance().isRemoteConnected()) {
                titleBar.getRightText().setText(getString(R.string.disconnected));
            } else {
                titleBar.getRightText().setText(getString(R.string.connect));
            }
            titleBar.getRightButton().setOnClickListener(this);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the receiver and listener registrations made in onCreate and initView, and drops
        // the music steps still queued.
        unregisterReceiver(messageReceiver);
        handler.removeMessages(0);
        remoteController.removePacketListener(packetListener);
        remoteController.removeConnectionListener(connectionListener);
        AccountHandler.getInstance().getLoginUser().setUserStatus(3);
        Properties prop = new Properties();
        prop.put("controlUser", userInfo.getAiaiNum());
        prop.put("deviceUser", AccountHandler.getInstance().getLoginUser().getAiaiNum());
        StatService.trackCustomEndKVEvent(this, "remoteTime", prop);
    }

    /**
     * Click handler for the title bar's right view and the chat area.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_view:

                // Listeners are detached and steps cancelled before the close packet is sent, so
                // nothing arriving afterwards is processed. The activity finishes whether or not
                // the remote side was connected.
                if (BluetoothContext.getInstance().isRemoteConnected()) {
                    remoteController.removePacketListener(packetListener);
                    remoteController.removeConnectionListener(connectionListener);
                    handler.removeMessages(0);
                    BluetoothContext.getInstance().sendPacket(BluetoothContext.createClosePacket());
                }

                finish();
                break;

            case R.id.chat:
                unreadMessage.setVisibility(View.GONE);
                Intent intent = new Intent(this, ChatActivity.class);
                // The same userInfo read as Serializable is passed as a Parcelable, under the key
                // "Userinfo" (the class's simple name).
                intent.putExtra(Userinfo.class.getSimpleName(), (Parcelable) userInfo);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

                break;
        }
    }

    /**
     * 连接
     */
    void connection() {
        // With a network, the listener is attached and connect() is called only when not already
        // connected. Without one, the settings screen opens: general settings above SDK 10,
        // wireless settings otherwise.
        if (NetUtils.getNetworkType(this) != 0) {
            remoteController = BluetoothContext.getInstance().getRemoteController();

            remoteController.addConnectionListener(connectionListener);

            if (!remoteController.isConnected())
                remoteController.connect();
        } else {
            if (Build.VERSION.SDK_INT > 10) {
                startActivity(new Intent(Settings.ACTION_SETTINGS));
            } else {
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }

        }
    }


    /**
     * Maps a mode to its tip text using the same branches as setModePhoto. Standard modes 1 to 6
     * say vibrate; any mode not named here, including the interaction modes, says play-together.
     */
    String getMessage(CrlPacket.Model model) {
        String s = getString(R.string.change_mode);
        if (model == CrlPacket.Model.aiai_music) {
            s = getString(R.string.music_mode);

        } else if (model == CrlPacket.Model.aiai_touch) {//触摸模式
            s = getString(R.string.touch_mode);
        } else if (model == CrlPacket.Model.stop) {//停止
            s = getString(R.string.change_mode);
        } else if (model == CrlPacket.Model.aiai_standrad_1 || model == CrlPacket.Model.aiai_standrad_2 ||
                model == CrlPacket.Model.aiai_standrad_3 || model == CrlPacket.Model.aiai_standrad_4 ||
                model == CrlPacket.Model.aiai_standrad_5 || model == CrlPacket.Model.aiai_standrad_6) {
            s = getString(R.string.vibrate_mode);
        } else {
            s = getString(R.string.play_together_mode);
        }

        return s;
    }


    /**
     * Chooses the background for a mode; for stop, resource 0 clears the image.
     */
    void setModePhoto(CrlPacket.Model model) {
        if (model == CrlPacket.Model.aiai_music) {
            //这是音乐模式显示的bg图片
            modeBackground.setImageResource(R.drawable.yinyue);
        } else if (model == CrlPacket.Model.aiai_touch) {//触摸模式
            modeBackground.setImageResource(R.drawable.tiweitu);
        } else if (model == CrlPacket.Model.stop) {//停止
            modeBackground.setImageResource(0);
        } else if (model == CrlPacket.Model.aiai_standrad_1 || model == CrlPacket.Model.aiai_standrad_2 ||
                model == CrlPacket.Model.aiai_standrad_3 || model == CrlPacket.Model.aiai_standrad_4 ||
                model == CrlPacket.Model.aiai_standrad_5 || model == CrlPacket.Model.aiai_standrad_6) {
            modeBackground.setImageResource(R.drawable.love_egg_base);
        } else {//这是牵手模式显示的bg图片
            modeBackground.setImageResource(R.drawable.play_together);
        }
    }


    @Override
    public void onLeftSLide(View v) {
        unreadMessage.setVisibility(View.GONE);
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra(Userinfo.class.getSimpleName(), (Parcelable) userInfo);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }


    /**
     * Works on a copy so the received packet stays unchanged. Modes that are not interaction modes
     * pass through as they are, and modes are compared by getCode().
     */
    public  CrlPacket ChangeInteractionMode(CrlPacket crlPacket){
        CrlPacket result = crlPacket.copy();
        int mode = crlPacket.getModel().getCode();
        // For example, a packet in xaiaif_interaction_3 leaves as aiai_standrad_3, with its other
        // fields copied. Since the six codes differ, at most one branch matches.
        if(mode == CrlPacket.Model.xaiaif_interaction_1.getCode()){
            result.setModel(CrlPacket.Model.aiai_standrad_1);
        }
        if(mode == CrlPacket.Model.xaiaif_interaction_2.getCode()){
            result.setModel(CrlPacket.Model.aiai_standrad_2);
        }
        if(mode == CrlPacket.Model.xaiaif_interaction_3.getCode()){
            result.setModel(CrlPacket.Model.aiai_standrad_3);
        }
        if(mode == CrlPacket.Model.xaiaif_interaction_4.getCode()){
            result.setModel(CrlPacket.Model.aiai_standrad_4);
        }
        if(mode == CrlPacket.Model.xaiaif_interaction_5.getCode()){
            result.setModel(CrlPacket.Model.aiai_standrad_5);
        }
        if(mode == CrlPacket.Model.xaiaif_interaction_6.getCode()){
            result.setModel(CrlPacket.Model.aiai_standrad_6);
        }

        return result;
    }


    /**
     * 屏蔽返回键
     */
    @Override
    public void onBackPressed() {

    }
    /**
     * Needs titleBar, which initActionBar sets only when a current packet existed. The slide-left
     * listener stays attached.
     */
    private void clearAllViewClickListener() {
        titleBar.getRightButton().setOnClickListener(null);
        chatLayout.setOnClickListener(null);

    }
    /**
     * Uses the unread badge and the controlling user's chat name.
     */
    private class NewMessageBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // CLEAR_UNREAD only hides the badge and does not abort, so other receivers still get
            // it.
            if ("com.lanririo.guimi.action.CLEAR_UNREAD".equals(intent.getAction())) {
                unreadMessage.setVisibility(View.GONE);
                return;
            }

            // Other new-message broadcasts stop here and are not passed to lower-priority
            // receivers.
            abortBroadcast();
            String from = intent.getStringExtra("from");
            String msgId = intent.getStringExtra("msgid");
            if (from == null && msgId == null) {
                return;
            }
            // A message from the controlling user shows the badge and is rebroadcast, extras
            // unchanged, under the remote-session action.
            if (!TextUtils.isEmpty(from) && from.equals(HXHelper.getHxUserName(userInfo.getAiaiNum()))) {
                unreadMessage.setVisibility(View.VISIBLE);
                intent.setAction("com.lanririo.guimi.action.NEW_REMOTE_MESSAGE_RECEIVE");
                sendOrderedBroadcast(intent, null);

            } else {
                //根据消息id获取消息
                EMMessage message = EMClient.getInstance().chatManager().getMessage(msgId);
                // No id, or one the chat store does not hold: there is no message to notify.
                if (message == null) {
                    return;
                }
                if (message.getChatType() == EMMessage.ChatType.GroupChat) {
                    message.getTo();
                }
                // Any other sender's message, once found by id, goes to the generic notification.
                notifyNewMessage(message);
            }
        }
    }
}
