/*
 * Hosts a ChatFragment for one of three chat kinds chosen by the intent's chat type: 0 with a
 * Userinfo, 1 with a ChatRoomInfo, 2 with a GroupInfo. For kind 0 while BluetoothContext reports a
 * remote session, it adds a control layer. Remote packets reach processPacket, are filtered by
 * session id, recolour the chat background and are translated into codes written to the local
 * Bluetooth controller. Mode buttons in onClick send model packets the other way. A one-second
 * Timer running BluetoothCheckTask prompts for a local device, and EventBus events replay the last
 * mode after a reconnect. onDestroy tears all of this down, leaves any chat room and may open the
 * comment screen.
 */
package com.lanririo.guimi.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.GuimiApplication;
import com.lanririo.guimi.R;
import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.bluetooth.LocalBluetoothController;
import com.lanririo.guimi.bluetooth.RemoteBluetoothController;
import com.lanririo.guimi.dao.LocalMusicDao;
import com.lanririo.guimi.event.BalanceInsufficientEvent;
import com.lanririo.guimi.event.BlutoothDeviceModelEvent;
import com.lanririo.guimi.event.InteractionModelChangeEvent;
import com.lanririo.guimi.huanxin.HXHelper;
import com.lanririo.guimi.media.core.PlayerEngineListener;
import com.lanririo.guimi.media.model.Playlist;
import com.lanririo.guimi.media.model.PlaylistEntry;
import com.lanririo.guimi.obj.AccountInfo;
import com.lanririo.guimi.processor.impl.ChatRoomProcessor;
import com.lanririo.guimi.remote.ConnectionListener;
import com.lanririo.guimi.remote.PacketListener;
import com.lanririo.guimi.remote.model.CrlPacket;
import com.lanririo.guimi.remote.model.CrlPacket.Model;
import com.lanririo.guimi.remote.model.Packet;
import com.lanririo.guimi.service.PlayerService;
import com.lanririo.guimi.ui.fragments.ChatFragment;
import com.lanririo.guimi.ui.widget.ComDialog;
import com.lanririo.guimi.ui.widget.GlobalMsgView;
import com.lanririo.guimi.ui.widget.InteractPlayerView;
import com.lanririo.guimi.ui.widget.InteractSenorView;
import com.lanririo.guimi.ui.widget.InteractStandradView;
import com.lanririo.guimi.ui.widget.TitleBar;
import com.lanririo.guimi.util.BluetoothUtils;
import com.lanririo.guimi.util.DialogUtils;
import com.lanririo.guimi.util.HxUtils;
import com.lanririo.guimi.util.LogUtils;
import com.lanririo.guimi.util.PacketChangeUtils;
import com.lanririo.guimi.util.PermissionUtil;
import com.lanririo.guimi.util.PrefUtils;
import com.lanririo.guimi.util.StringUtils;
import com.lanririo.guimi.util.Tools;
import com.lanririo.guimi.util.net.NativeJsonHttpResponseHandler;
import com.lanririo.guimi.vo.ChatRoomInfo;
import com.lanririo.guimi.vo.DeviceInfo;
import com.lanririo.guimi.vo.GiftPack;
import com.lanririo.guimi.vo.GroupInfo;
import com.lanririo.guimi.vo.NicknameRemarkManager;
import com.lanririo.guimi.vo.Userinfo;
import com.lanririo.guimi.vo.gson.BillingInfo;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseActivity implements View.OnClickListener,
		PacketListener {

	/**
	 * Static, so the "say_to_other" extra read in onCreate for a one-to-one chat is visible
	 * class-wide and outlives this instance; each one-to-one launch overwrites it, with null when
	 * the extra is absent.
	 */
	public static String sayToOther = "";

	private AccountInfo loginAccount;
	private Userinfo userInfo;
	/**
	 * Built by showErrorDialog with a dismiss listener that calls finish(), so dismissing it from
	 * onPause or initUI also closes the activity.
	 */
	ComDialog errorDialog;// 错误弹窗
	ChatFragment chatFragment;
	/**
	 * Taken from the "unread_msg" extra in onCreate and onNewIntent and passed to
	 * ChatFragment.newInstance for one-to-one and group chats.
	 */
	private int unreadCount;

	private PopupWindow popupWindow;
	private TitleBar titleBarView;
	/**
	 * Set in initUI when the current packet's interact type is 1. It decides whether the
	 * interaction popup is built, whether incoming control packets are ignored, how the two names
	 * in the title bar are ordered and what OnDeviceModel replays.
	 */
	private boolean musicInteractionOn = false;
	/**
	 * Set to true only in initUI while a remote session is connected; processPacket and the error
	 * dialog do nothing while it is false, so chat-room and group screens never react to packets.
	 */
	private boolean active = false;
	private boolean readNewMsg = true;
	private String extraText = "";
	private int chatType = 0;
	private ChatRoomInfo chatRoomInfo;
	private GroupInfo groupInfo;
	/**
	 * Milliseconds. onCreate reads the extra in seconds with a default of 600 and multiplies by
	 * 1000, e.g. an extra of 300 gives 300000 ms.
	 */
	private long roomActivateTime = 600 * 1000;
	private GiftPack giftPack;
	private boolean resendGiftPack = false;
	private View popupView;
	private View standradPopupView;
	private InteractStandradView standradView;
	private View standradDissBtn;
	private View musicPopupView;
	private InteractPlayerView playerView;
	private View musicDissBtn;
	private View senorPopupView;
	private InteractSenorView senorView;
	private View senorDissBtn;
	private SensorManager sensorManager;
	private Sensor proximitySensor;
	private LinearLayout interactionGuideLayout;
	private RelativeLayout musicTab;
	private RelativeLayout standradTab;
	private RelativeLayout senorTab;
	ComDialog bluetoothDialog;
	/**
	 * The timer and its task are created together in startBluetoothCheck and cancelled and nulled
	 * together in destoryTimer.
	 */
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * The mode button tapped last. onClick compares the next tap against it, so a second tap on
	 * the same button stops the mode.
	 */
	private View selectedView;
	/**
	 * onCreate sets this and isSender from the current packet; onDestroy opens the comment screen
	 * with it when this user sent the packet.
	 */
	private String didiPacketId;
	boolean isSender = false;
	/**
	 * Created on first use in getRandomStandradModel.
	 */
	private Random random;
	private BroadcastReceiver bleReceiver;

	/**
	 * Static packet that sendConnDevicePacket replays after the local device reconnects; while it
	 * is null, nothing is replayed.
	 */
	public static CrlPacket crlPacket = null;
	/**
	 * Remembers the MAC address and name of the last device reported to OnDeviceModel in music
	 * interaction, so a reconnect can be told apart from a different device.
	 */
	public DeviceInfo deviceInfo = new DeviceInfo();
	/**
	 * Passed as "current_bg" to the group info and single chat setting screens.
	 */
	public String currentBg = "";
	private LocalBluetoothController localBluetooth;
	private RelativeLayout dialogAlertLayout;

	GlobalMsgView globalMsgView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// check login info complete，
		if (getIntent().getBooleanExtra("need_check_info_complete", true)) {
			if (!AccountHandler.getInstance().checkInfoComplete(this)) {
				// finish() only schedules the close; onCreate goes on running, so the layout and
				// fields below are still set up.
				finish();
			}
		}
		// Needed for the two @Subscribe methods at the end of the class; onDestroy unregisters.
		EventBus.getDefault().register(this);
		// 环信未登录且未连接时不能进入聊天界面
		if (EMClient.getInstance().isLoggedInBefore()
				|| EMClient.getInstance().isConnected()) {
			// user already signed into EaseMob
		} else {
			Toast.makeText(this, R.string.chat_system_not_read,
					Toast.LENGTH_SHORT).show();
			this.finish();
		}
		setContentView(R.layout.activity_chat);
		globalMsgView = (GlobalMsgView) findViewById(R.id.layout_global_msg);
		isNeedHideKeyboardAuto = false;

		// Both start as null. In music interaction the first BlutoothDeviceModelEvent then matches
		// neither MAC nor name, so OnDeviceModel rebuilds the tabs with setDeviceModel.
		deviceInfo.setMacAddress(null);
		deviceInfo.setName(null);

		interactionGuideLayout = (LinearLayout) findViewById(R.id.ac_interaction_guid_layout);

		// Default model. initUI switches it to music interaction when the packet asks for it, then
		// handlerControlModel applies it; code 0 just hides the guide layout.
		controlModel = ControlModel.no_intraction;

		titleBarView = (TitleBar) findViewById(R.id.title_bar);
		dialogAlertLayout = (RelativeLayout) findViewById(R.id.dialog_action_alert);
		loginAccount = AccountHandler.getInstance().getLoginUser();
		Intent intent = getIntent();
		if (null != intent && null != loginAccount) {
			resendGiftPack = intent.getBooleanExtra("resend_gift_pack", false);
			if (resendGiftPack) {
				giftPack = intent.getParcelableExtra("gift_pack");
			}

			// The three kinds read their own extras: 0 a Userinfo and options, 1 the serialized
			// room info and its active time, 2 the group info. Other values read nothing and later
			// get no fragment.
			chatType = intent.getIntExtra(ChatFragment.KEY_CHAT_TYPE, 0);
			switch (chatType) {

			case 0:
				sayToOther = intent.getStringExtra("say_to_other");
				userInfo = intent.getParcelableExtra(Userinfo.class
						.getSimpleName());
				readNewMsg = intent.getBooleanExtra("is_read_new_msg",
						true);
				break;
			case 1:
				chatRoomInfo = (ChatRoomInfo) intent
						.getSerializableExtra("chatroom_info");
				roomActivateTime = intent.getIntExtra("room_activate_time", 600) * 1000;
				break;
			case 2:
				groupInfo = intent
						.getParcelableExtra("group_info");
				break;
			default:
				break;
			}
		}
		// Read for every chat kind; initUI hands it to the fragment for one-to-one and group
		// chats.
		unreadCount = intent.getIntExtra("unread_msg", 0);
		// Must follow the extras above, because initUI switches on chatType and uses userInfo,
		// chatRoomInfo and groupInfo.
		initUI();
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		CrlPacket packet = BluetoothContext.getInstance().getCurrentPacket();
		// A packet with a didi id marks this user as sender when its from-number matches the login
		// user, or as receiver when its to-number matches; if neither matches, didiPacketId stays
		// null and no comment screen opens.
		if (packet != null && StringUtils.isNotEmpty(packet.getDidiId())) {
			if (packet.getFromAiaiNum().equals(AccountHandler.getInstance().getLoginUser().getAiaiNum())) {
				isSender = true;
				didiPacketId = packet.getDidiId();
			} else if (packet.getToAiaiNum().equals(AccountHandler.getInstance().getLoginUser().getAiaiNum())) {
				isSender = false;
				didiPacketId = packet.getDidiId();
			}
		}
	}

	void initInteractionView() {

		// Inflates one popup layout that holds the three panels (standard, sensor, music). Their
		// views and dismiss buttons route clicks to onClick, and the activity is handed to the
		// standard and player views. Runs only from initUI in music interaction, and must come
		// before managePopupWindow and setDeviceModel, which use these fields.
		popupView = LayoutInflater.from(this).inflate(
				R.layout.interaction_popuwindow, null);
		standradPopupView = popupView
				.findViewById(R.id.ip_standrad_popuwindow);
		standradView = (InteractStandradView) standradPopupView
				.findViewById(R.id.pis_view);
		standradDissBtn = standradPopupView.findViewById(R.id.pis_diss_btn);
		standradDissBtn.setOnClickListener(this);
		standradView.setmActivity(this);
		standradView.setOnClickListener(this);
		senorPopupView = popupView.findViewById(R.id.ip_senor_popuwindow);
		senorView = (InteractSenorView) senorPopupView
				.findViewById(R.id.isp_senor_view);
		senorDissBtn = senorPopupView.findViewById(R.id.isp_diss_btn);
		senorDissBtn.setOnClickListener(this);
		senorView.setOnClickListener(this);
		musicPopupView = popupView.findViewById(R.id.ip_music_popuwindow);
		playerView = (InteractPlayerView) musicPopupView
				.findViewById(R.id.ipw_player_view);
		musicDissBtn = musicPopupView.findViewById(R.id.ipw_diss_btn);
		musicDissBtn.setOnClickListener(this);
		playerView.setmActivity(this);
		playerView.setOnClickListener(this);

		// The three tabs live in the activity layout, not in the popup; each selects its panel
		// through onClick.
		musicTab = (RelativeLayout) findViewById(R.id.ac_interaction_music);
		musicTab.setOnClickListener(this);
		standradTab = (RelativeLayout) findViewById(R.id.ac_interaction_standrad);
		standradTab.setOnClickListener(this);
		senorTab = (RelativeLayout) findViewById(R.id.ac_interaction_senor);
		senorTab.setOnClickListener(this);

		// The device-specific tab layout is applied when the local device's connect state is 1 or
		// the login user's VIP permission passes PermissionUtil's check for 64; otherwise the tabs
		// keep their layout defaults.
		if (BluetoothContext.getInstance().getLocalController().getDeviceInfo().getConnectState() == 1
				|| (PermissionUtil.hasPermission(
						64,
						AccountHandler.getInstance().getLoginUser().getVipPermission()))) {
			setDeviceModel();
		}

	}

	void setDeviceModel() {
		// Stops all three interaction views, then sends a stop packet 100 ms later, so no mode
		// from the previous device layout keeps running.
		senorView.stop();
		standradView.stop();
		playerView.stop();
		getWindow().getDecorView().postDelayed(new Runnable() {
			@Override
			public void run() {
				BluetoothContext.getInstance().sendPacket(BluetoothContext.buildStopPacket());
			}
		}, 100);
		// 1 音乐模式设备，2 全模式设备，3 普通模式设备
		switch (BluetoothUtils.getDeviceModel()) {
		// Model 1 shows and highlights the music tab and hides the sensor parts; 2 shows both; 3
		// hides both and highlights the standard tab. Any other value leaves the tabs untouched.
		case 1:
			musicTab.setVisibility(View.VISIBLE);
			senorTab.setVisibility(View.GONE);
			musicPopupView.setVisibility(View.VISIBLE);
			senorView.setVisibility(View.GONE);
			musicTab.setBackgroundResource(R.drawable.shape_zh_tab);
			senorTab.setBackgroundResource(R.drawable.shape_zh_tab_alph);
			standradTab.setBackgroundResource(R.drawable.shape_zh_tab_alph);
			break;
		case 2:
			musicTab.setVisibility(View.VISIBLE);
			senorTab.setVisibility(View.VISIBLE);
			musicPopupView.setVisibility(View.VISIBLE);
			senorView.setVisibility(View.VISIBLE);
			musicTab.setBackgroundResource(R.drawable.shape_zh_tab);
			senorTab.setBackgroundResource(R.drawable.shape_zh_tab_alph);
			standradTab.setBackgroundResource(R.drawable.shape_zh_tab_alph);
			break;
		case 3:
			musicTab.setVisibility(View.GONE);
			senorTab.setVisibility(View.GONE);
			musicPopupView.setVisibility(View.GONE);
			senorView.setVisibility(View.GONE);
			standradTab.setBackgroundResource(R.drawable.shape_zh_tab);
			break;
		default:
			break;
		}
	}

	void initUI() {

		Bundle args = new Bundle();
		// Each case replaces whatever sits in R.id.container, so a second call from onNewIntent
		// swaps the fragment instead of stacking another one.
		switch (chatType) {
		case 0:
			args.putParcelable(Userinfo.class.getSimpleName(), userInfo);
			chatFragment = ChatFragment.newInstance(userInfo, unreadCount);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, chatFragment).commit();
			// Remote control applies to one-to-one chats only; the BLE receiver, the packet and
			// connection listeners, the local controller and the connect check are set up here.
			if (BluetoothContext.getInstance().isRemoteConnected()) {
				registerBlueConnectListener();
				active = true;
				// Interact type 1 selects music interaction; then the popup views are built, the
				// player listener is attached and local tracks are loaded once read permission
				// allows.
				musicInteractionOn = BluetoothContext.getInstance().getCurrentPacket().getInteractType() == 1;
				if (musicInteractionOn) {
					controlModel = ControlModel.intraction_music;
					// 初始化界面
					initInteractionView();
					PlayerService.addPlayerEngineListener(playerListener);
					applyPermmison();
				}
				BluetoothContext.getInstance().getRemoteController().addPacketListener(this);
				BluetoothContext.getInstance().getRemoteController().addConnectionListener(connectionListener);
				localBluetooth = BluetoothContext.getInstance().getLocalController();
				// Starts the one-second timer that offers the connect dialog if no local device is
				// connected.
				startBluetoothCheck();
				sendBroadcast(new Intent("com.lanririo.guimi.action.IN_REMOTE_CONTROL"));
				// Clears the shared pause flag of the remote controller when the control screen
				// opens.
				RemoteBluetoothController.isPaused = false;
				// Surfaces an error packet the remote controller kept before this screen
				// registered its listener.
				checkIntermediateStatePacket();
			}
			if (userInfo != null) {
				iniTitleBar(userInfo);
			}
			break;

		case 1:
			args.putSerializable("chatroom_info", chatRoomInfo);
			args.putLong("room_activate_time", roomActivateTime);
			chatFragment = ChatFragment.newInstance(chatRoomInfo, roomActivateTime);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, chatFragment).commit();
			initTitleBar(chatRoomInfo);
			break;

		case 2:
			args.putParcelable("group_info", groupInfo);
			chatFragment = ChatFragment.newInstance(groupInfo, unreadCount);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, chatFragment).commit();
			// Only the group case carries a gift pack to resend; it is handed straight to the new
			// fragment.
			if (resendGiftPack && giftPack != null) {
				chatFragment.giftPack = giftPack;
			}
			initTitleBar(groupInfo);
			break;
		}

		// The dialog's dismiss listener calls finish(), so initUI while an error dialog is open
		// ends the screen.
		if (null != errorDialog) {
			errorDialog.dismiss();
		}

		// Opens the popup 300 ms later unless the activity is finishing; managePopupWindow
		// toggles, and since the popup has not been shown yet, this call shows it.
		if (BluetoothContext.getInstance().isRemoteConnected()) {
			if (musicInteractionOn) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!isFinishing()) {
							managePopupWindow();
						}
					}
				}, 300);
			}
		}
		// Applies the current control model to the guide layout and the visible panel.
		handlerControlModel(controlModel);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// 注册远程监听
		BluetoothContext.getInstance().getRemoteController().addPacketListener(this);
		BluetoothContext.getInstance().getRemoteController().addConnectionListener(connectionListener);
		// Paired with unregisterGlobalMsgReceiver in onPause, so global messages are received only
		// while the screen is in the foreground.
		globalMsgView.registerGlobalMsgReceiver(this);
	}

	@Override
	protected void onPause() {

		super.onPause();
		// Dismissing the error dialog triggers its finish() listener, so pausing with an error on
		// screen closes the activity.
		if (null != errorDialog) {
			errorDialog.dismiss();
			iniTitleBar(userInfo);
		}

		// performClick runs the listener set in managePopupWindow, which hides the popup and
		// resets the tabs of idle views; the popupView != null check skips screens that never
		// built the popup.
		if (BluetoothContext.getInstance().isRemoteConnected() && popupView != null) {
			popupView.performClick();
		}
		globalMsgView.unregisterGlobalMsgReceiver();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelled first, so BluetoothCheckTask cannot reach this activity after destruction.
		destoryTimer();
		// Sends the STOP action to PlayerService whenever a player engine exists, whatever the
		// chat kind.
		if (PlayerService.playerEngine != null) {
			Intent intent = new Intent(this, PlayerService.class);
			intent.setAction("com.lanririo.guimi.PlayerService.STOP");
			startService(intent);
		}

		// Music interaction also sends a stop packet, drops pending controlHandler messages and
		// detaches the player listener that forwards to playerView.
		if (musicInteractionOn) {
			BluetoothContext.getInstance().sendPacket(BluetoothContext.buildStopPacket());
			controlHandler.removeMessages(0);
			// The stop packet above ends the sensor stream, and the player's STOP the music stream.
			PlayerService.removePlayerEngineListener(playerListener);
		}
		EventBus.getDefault().unregister(this);
		BluetoothContext.getInstance().getRemoteController().removePacketListener(this);
		BluetoothContext.getInstance().getRemoteController().removeConnectionListener(connectionListener);

		// A later intent may change chatType without leaving the room, so the room's info decides.
		if (chatRoomInfo != null) {

			// Leaves the room on the chat server and reports the exit through ChatRoomProcessor
			// with the current access token.
			EMClient.getInstance().chatroomManager()
					.leaveChatRoom(chatRoomInfo.roomId);
			ChatRoomProcessor processor = new ChatRoomProcessor(ChatActivity.this);
				processor.exitChatRoom(
						new NativeJsonHttpResponseHandler(
								ChatActivity.this),
						AccountHandler.getInstance().getAccessToken(), chatRoomInfo.roomId);
		}

		if (null != popupWindow) {
			popupWindow.dismiss();
			popupWindow = null;
		}

		if (bleReceiver != null) {
			unregisterReceiver(bleReceiver);
		}
		// Only the sender opens the comment screen; a receiver, or a session without a didi id,
		// just closes.
		if (isSender && didiPacketId != null) {// 发送端
			startActivity(DIDICommentActivity.buildIntent(this, didiPacketId));
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only a one-to-one intent with user info rebuilds the UI; a chat-room intent just
		// replaces chatRoomInfo, which onDestroy then leaves, and a group intent changes nothing
		// but chatType and unreadCount.
		if (null != intent) {
			// 获得未读消息个数
			unreadCount = intent.getIntExtra("unread_msg", 0);
			// 判断是哪种聊天类型，群聊，单聊
			chatType = intent.getIntExtra(ChatFragment.KEY_CHAT_TYPE, 0);
			switch (chatType) {
			case 0:
				// 获得单聊的用户信息
				Userinfo userInfo = intent
						.getParcelableExtra(Userinfo.class.getSimpleName());
				if (null != userInfo) {
					this.userInfo = userInfo;
					initUI();
				}
				break;
			case 1:
				chatRoomInfo = (ChatRoomInfo) intent
						.getSerializableExtra("chatroom_info");
				break;
			case 2:
				break;
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Consumes the back key release during a remote session, so leaving goes through the title
		// bar's confirm dialog instead.
		if (keyCode == KeyEvent.KEYCODE_BACK && BluetoothContext.getInstance().isRemoteConnected()) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	public void initTitleBar(final GroupInfo group) {
		// The right button opens GroupInfoActivity with the group and currentBg; the left button
		// just finishes.
		getTitleBar().display(5);
		getTitleBar().getTitleText().setText(group.title);
		getTitleBar().getRightText().setText(getString(R.string.info));
		getTitleBar().getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChatActivity.this.finish();
			}
		});
		getTitleBar().getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(ChatActivity.this, GroupInfoActivity.class);
				intent.putExtra("group_info", group);
				intent.putExtra("current_bg", currentBg);
				startActivity(intent);
			}
		});
	}

	/**
	 * 初始化聊天室
	 *
	 * @param chatRoomInfo
	 */
	public void initTitleBar(final ChatRoomInfo chatRoomInfo) {
		getTitleBar().display(2);
		getTitleBar().getLeftText().setText(
				getResources().getString(R.string.exit_group));
		// The server-side room is fetched only to log its member count; the title uses
		// chatRoomInfo.currentNumber.
		EMChatRoom room = EMClient.getInstance().chatroomManager().getChatRoom(chatRoomInfo.roomId);
		if (room != null) {
			LogUtils.log("BaseActivity", "chatRoom room.getMembers() : "
					+ room.getMemberList().size());
		} else {
			LogUtils.log("BaseActivity", "chatRoom is null");
		}
		LogUtils.log("BaseActivity", "chatRoom current number : "
				+ chatRoomInfo.currentNumber);

		// 异常情况显示为1
		if (chatRoomInfo.currentNumber <= 0) {
			// Written back into chatRoomInfo, so later readers also see 1; e.g. a count of 0 makes
			// the title "name(1)".
			chatRoomInfo.currentNumber = 1;
		}

		getTitleBar().getTitleText().setText(
				chatRoomInfo.name + "(" + chatRoomInfo.currentNumber + ")");
		getTitleBar().getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showExitChatRoomDialog();
			}
		});
	}

	private void showExitChatRoomDialog() {
		// Confirm finishes the activity, and onDestroy then leaves the room; cancel only closes
		// the dialog.
		ComDialog dialog = new ComDialog(ChatActivity.this,
				getString(R.string.dialog_tips),
				getString(R.string.dialog_ensure_exit_chat_room),
				0, true);
		dialog.setOnCommonDialogClickListener(new ComDialog.OnCommonDialogClickListener() {
			@Override
			public void onConfirmClick() {
				ChatActivity.this.finish();
			}

			@Override
			public void onCancelClick() {
			}
		});
		dialog.show();
	}

	public void iniTitleBar(final Userinfo user) {
		getTitleBar().display(2);
		getTitleBar().getTitleText().setText(Tools.getShowName(this, user));

		// The remark name stands for the peer in the two-person title bar below.
		String remarkName = NicknameRemarkManager.getInstance().getRemarkName(
				user.getAiaiNum(), user.getNickName());

		if (BluetoothContext.getInstance().isRemoteConnected()) {// 如果处于连接远程蓝牙状态
			BluetoothContext.getInstance().getCurrentPacket();
			// Music interaction puts the login user's nickname on the left and the peer on the
			// right; otherwise the order is reversed.
			getTitleBar()
					.getLeftUserText()
					.setText(
							musicInteractionOn ? AccountHandler.getInstance()
									.getLoginUser().getNickName() : remarkName);
			getTitleBar()
					.getRightUserText()
					.setText(
							!musicInteractionOn ? AccountHandler.getInstance()
									.getLoginUser().getNickName() : remarkName);

			getTitleBar().display(3); // 将标题栏改成双人的
			getTitleBar().getLeftButton()
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The connection is checked again at click time: connected shows a
							// leave dialog, otherwise the screen just finishes.
							if (BluetoothContext.getInstance().isRemoteConnected()) {
								final ComDialog dialog = new ComDialog(
										ChatActivity.this,
										getString(R.string.is_leave),
										"",
										0,
										"",
										getString(R.string.leave),
										true);
								dialog.setOnCommonDialogClickListener(
										new ComDialog.OnCommonDialogClickListener() {
											@Override
											public void onConfirmClick() {
												// Drops pending controlHandler messages, tells the
												// peer with a close packet and clears the current
												// packet before finishing, so the session ends on
												// both sides.
												controlHandler.removeMessages(0);
												BluetoothContext
														.getInstance()
														.sendPacket(BluetoothContext
																.createClosePacket());
												BluetoothContext.getInstance()
														.setCurrentPacket(null);
												ChatActivity.this.finish();
											}

											@Override
											public void onCancelClick() {
												dialog.dismiss();
											}
										});
								dialog.show();
							} else {
								ChatActivity.this.finish();
							}
						}
					});
			// Sets the right icon from the local device state before the icon is made visible.
			updateBlueState();
			getTitleBar().getRightIcon().setVisibility(View.VISIBLE);
			getTitleBar().getRightText().setVisibility(View.GONE);
			getTitleBar().getRightButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ChatActivity.this,
							DeviceScanActivity.class);
					startActivity(intent);
				}
			});
		} else {
			// 如果不处于连接蓝牙状态，即蓝牙没有连接
			if (chatType == 0) {

				// 显示单聊设置界面
				getTitleBar().getRightButton().setVisibility(View.VISIBLE);
				getTitleBar().getRightIcon().setVisibility(View.VISIBLE);
				getTitleBar().getRightText().setVisibility(View.GONE);
				getTitleBar()
						.getRightIcon()
						.setImageResource(R.drawable.bg_single_chat_setting);
				// Outside a remote session, a one-to-one chat gets a settings button that passes
				// the user and currentBg to SingleChatSettingActivity.
				getTitleBar().getRightButton().setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(ChatActivity.this,
										SingleChatSettingActivity.class);
								intent.putExtra("user_info_key", (Parcelable) user);
								intent.putExtra("current_bg", currentBg);
								startActivity(intent);
							}
						});
			}
			// 显示返回键
			getTitleBar().getLeftButton().setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ChatActivity.this.finish();
						}
					});
		}
	}

	void updateBlueState() {
		// The right icon follows the local connect state: 1 shows the on icon and sets user status
		// 3, 4 sets status 2 and shows the off icon, 2 shows the in-progress icon, and other
		// states leave the icon as it was.
		DeviceInfo info = BluetoothContext.getInstance().getLocalController().getDeviceInfo();
		if (info.getConnectState() == 1) {
			getTitleBar().getRightIcon().setImageResource(
					R.drawable.ic_state_on_selector);
			AccountHandler.getInstance().getLoginUser().setUserStatus(3);
		} else if (info.getConnectState() == 4) {
			AccountHandler.getInstance().getLoginUser().setUserStatus(2);
			getTitleBar().getRightIcon().setImageResource(
					R.drawable.ic_state_off_selector);
			if (!PrefUtils.getBoolean("has_remind_connect_bluetooth", false)) {
				// The flag is set before the dialog is shown, so later calls skip the reminder
				// while the preference stays true.
				PrefUtils.putBoolean("has_remind_connect_bluetooth", true);
				final DialogUtils dialogUtils = DialogUtils
						.with(dialogAlertLayout);
				dialogUtils.show(6,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// OK opens device scan only if the state is still 4 at click time;
								// any button then dismisses the dialog.
								if (v.getId() == R.id.dialog_btn_ok) {
									if (BluetoothContext.getInstance().getLocalController().getDeviceInfo()
											.getConnectState() == 4) {
										Intent intent = new Intent();
										intent.setClass(ChatActivity.this,
												DeviceScanActivity.class);
										startActivity(intent);
									}
								}
								dialogUtils.dismiss();
							}
						});
			}
		} else if (info.getConnectState() == 2) {
			getTitleBar().getRightIcon().setImageResource(
					R.drawable.ic_state_ing_selector);
		}
	}

	public TitleBar getTitleBar() {
		return titleBarView;
	}

	private void managePopupWindow() {
		if (popupWindow == null) {
			// Built once and reused. The height is three quarters of the screen, e.g. 1920 px tall
			// gives 1440 px.
			popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, Tools.getScreenSize(this).y * 3 / 4);
			popupWindow.setFocusable(false);
			popupWindow.setTouchable(true);
			// 关闭点击外部取消功能
			popupWindow.setOutsideTouchable(false);
			// 不使用出现和消失动画
			popupWindow.setAnimationStyle(0);
			popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
			// Tapping the popup's root hides it and puts the tab of each view that is not playing
			// back to the transparent shape.
			popupView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
						if (senorView != null && !senorView.getPlaying()) {
							senorTab.setBackgroundResource(R.drawable.shape_zh_tab_alph);
						}
						if (playerView != null && !playerView.isPlaying()) {
							musicTab.setBackgroundResource(R.drawable.shape_zh_tab_alph);
						}
						if (standradView != null && !standradView.getPlaying()) {
							standradTab.setBackgroundResource(R.drawable.shape_zh_tab_alph);
						}
					}
				}
			});

		}

		// Toggles: shows the popup 8 dp below the guide layout, or dismisses it if it is already
		// showing.
		if (!popupWindow.isShowing()) {
			popupWindow.showAsDropDown(interactionGuideLayout, 0, Tools.dip2px(this, 8.0f));
		} else {
			popupWindow.dismiss();
		}

	}

	private void manageStandradpopuWindow() {
		// Exactly one panel is visible after each of these three methods.
		musicPopupView.setVisibility(View.GONE);
		standradPopupView.setVisibility(View.VISIBLE);
		senorPopupView.setVisibility(View.GONE);
	}

	private void manageMusicPopupWindow() {
		musicPopupView.setVisibility(View.VISIBLE);
		standradPopupView.setVisibility(View.GONE);
		senorPopupView.setVisibility(View.GONE);
	}

	private void manageSenorPopupWindow() {
		musicPopupView.setVisibility(View.GONE);
		standradPopupView.setVisibility(View.GONE);
		senorPopupView.setVisibility(View.VISIBLE);
	}

	private void handlerControlModel(ControlModel m) {
		// Code 0 hides the guide layout; 1, 2 and 3 show it with the music, standard or sensor
		// panel.
		switch (m.code) {
		case 0:

			interactionGuideLayout.setVisibility(View.GONE);
			break;
		case 1:
			interactionGuideLayout.setVisibility(View.VISIBLE);
			manageMusicPopupWindow();
			break;
		case 2:
			interactionGuideLayout.setVisibility(View.VISIBLE);
			manageStandradpopuWindow();
			break;
		case 3:
			interactionGuideLayout.setVisibility(View.VISIBLE);
			manageSenorPopupWindow();
			break;
		default:
			break;
		}
	}

	/**
	 * Shared handler for the mode buttons, tabs, dismiss buttons and interaction views. Each mode
	 * button sends its interaction packet and stores the same drawable as the right icon and
	 * backgroundResId; it stays the selected view, so tapping it again stops the mode.
	 */
	@Override
	public void onClick(View v) {

		// The previous selection is cleared visually first. Tabs and dismiss buttons don't replace
		// selectedView, so a later tap on the last mode button still counts as its stopping tap.
		if (selectedView != null) {
			selectedView.setSelected(false);
		}

		// The second tap on the same mode button sends a stop, toggles the popup, restores the
		// "control" text, clears the background and resets backgroundResId to 0.
		if (v == selectedView) {// 如果之前被选中过，再次点击
			selectedView = null;
			BluetoothContext.getInstance().sendPacket(BluetoothContext.buildStopPacket());
			managePopupWindow();
			getTitleBar().getRightIcon().setVisibility(View.GONE);
			getTitleBar().getRightText().setVisibility(View.VISIBLE);
			getTitleBar().getRightText().setText(R.string.control);
			chatFragment.changeBackground(R.color.transparent);
			backgroundResId = 0;
			return;
		}
		v.setSelected(true);

		getTitleBar().getRightIcon().setVisibility(View.VISIBLE);
		getTitleBar().getRightText().setVisibility(View.GONE);
		switch (v.getId()) {
		// Each mode button sends its interaction model packet and shows the matching selected
		// drawable in the title bar.
		case R.id.mode_1:
			BluetoothContext.getInstance().sendPacket(BluetoothContext.buildModelPacket(Model.xaiaif_interaction_1));
			getTitleBar().getRightIcon().setImageResource(R.drawable.ic_together_mode_1_selected);
			backgroundResId = R.drawable.ic_together_mode_1_selected;
			selectedView = v;
			break;
		case R.id.mode_2:
			BluetoothContext.getInstance().sendPacket(BluetoothContext.buildModelPacket(Model.xaiaif_interaction_2));
			getTitleBar().getRightIcon().setImageResource(R.drawable.ic_together_mode_2_selected);
			backgroundResId = R.drawable.ic_together_mode_2_selected;
			selectedView = v;
			break;
		case R.id.mode_3:
			BluetoothContext.getInstance().sendPacket(BluetoothContext.buildModelPacket(Model.xaiaif_interaction_3));
			getTitleBar().getRightIcon().setImageResource(R.drawable.ic_together_mode_3_selected);
			backgroundResId = R.drawable.ic_together_mode_3_selected;
			selectedView = v;
			break;
		case R.id.mode_4:
			BluetoothContext.getInstance().sendPacket(BluetoothContext.buildModelPacket(Model.xaiaif_interaction_4));
			getTitleBar().getRightIcon().setImageResource(R.drawable.ic_together_mode_4_selected);
			backgroundResId = R.drawable.ic_together_mode_4_selected;
			selectedView = v;
			break;
		case R.id.mode_5:
			BluetoothContext.getInstance().sendPacket(BluetoothContext.buildModelPacket(Model.xaiaif_interaction_5));
			getTitleBar().getRightIcon().setImageResource(R.drawable.ic_together_mode_5_selected);
			backgroundResId = R.drawable.ic_together_mode_5_selected;
			selectedView = v;
			break;
		case R.id.mode_6:
			BluetoothContext.getInstance().sendPacket(BluetoothContext.buildModelPacket(Model.xaiaif_interaction_6));
			getTitleBar().getRightIcon().setImageResource(R.drawable.ic_together_mode_6_selected);
			backgroundResId = R.drawable.ic_together_mode_6_selected;
			selectedView = v;
			break;
		// A tab switches the control model, highlights itself and shows the popup if it is hidden;
		// it doesn't toggle, so a visible popup stays open.
		case R.id.ac_interaction_music:
			controlModel = ControlModel.intraction_music;
			handlerControlModel(controlModel);
			musicTab.setBackgroundResource(R.drawable.shape_zh_tab);
			senorTab.setBackgroundResource(R.drawable.shape_zh_tab_alph);
			standradTab.setBackgroundResource(R.drawable.shape_zh_tab_alph);
			if (popupWindow != null && !popupWindow.isShowing()) {
				popupWindow.showAsDropDown(interactionGuideLayout, 0, Tools.dip2px(this, 8.0f));
			}

			break;
		case R.id.ac_interaction_standrad:
			controlModel = ControlModel.interaction_standrad;
			handlerControlModel(controlModel);
			if (popupWindow != null && !popupWindow.isShowing()) {
				popupWindow.showAsDropDown(interactionGuideLayout, 0, Tools.dip2px(this, 8.0f));
			}
			musicTab.setBackgroundResource(R.drawable.shape_zh_tab_alph);
			senorTab.setBackgroundResource(R.drawable.shape_zh_tab_alph);
			standradTab.setBackgroundResource(R.drawable.shape_zh_tab);
			break;
		case R.id.ac_interaction_senor:
			controlModel = ControlModel.interation_senor;
			handlerControlModel(controlModel);

			if (popupWindow != null && !popupWindow.isShowing()) {
				popupWindow.showAsDropDown(interactionGuideLayout, 0, Tools.dip2px(this, 8.0f));
			}
			musicTab.setBackgroundResource(R.drawable.shape_zh_tab_alph);
			senorTab.setBackgroundResource(R.drawable.shape_zh_tab);
			standradTab.setBackgroundResource(R.drawable.shape_zh_tab_alph);
			break;
		// A dismiss button resets its tab only when that view is not playing, then toggles the
		// popup, which is showing at that point and so closes.
		case R.id.isp_diss_btn:
			if (senorView != null && !senorView.getPlaying()) {
				senorTab.setBackgroundResource(R.drawable.shape_zh_tab_alph);
			}
			managePopupWindow();
			break;
		case R.id.pis_diss_btn:
			if (standradView != null && !standradView.getPlaying()) {
				standradTab.setBackgroundResource(R.drawable.shape_zh_tab_alph);
			}
			managePopupWindow();
			break;
		case R.id.ipw_diss_btn:
			if (playerView != null && !playerView.isPlaying()) {
				musicTab.setBackgroundResource(R.drawable.shape_zh_tab_alph);
			}
			managePopupWindow();
			break;
		}
	}

	@Override
	public void processPacket(final Packet packet) {
		// All handling runs on the UI thread, since it changes views and dialogs.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 只处理当前远程连接的packet，其他人发来的packet不处理
				if (active
						&& (!BluetoothContext.getInstance().isRemoteConnected() || BluetoothContext.getInstance()
								.getCurrentPacket().getSessionId().equals(packet.getSessionId()))) {
					// While connected, a packet from another session id is dropped; when no remote
					// session remains, packets are handled without the session check.
					if (
					// 收到关闭的packet
					packet.getAction() == Packet.Action.close ||
					// 或连接状态出错的packet
							(packet.getAction() == Packet.Action.conn_status
									&& Packet.Status.error.equals(packet.getStatus()))) {
						// 清空连接数据
						BluetoothContext.getInstance().setCurrentPacket(null);
						// The stop reaches the peer before the dialog appears; showErrorDialog
						// clears the packet and sends a stop again.
						BluetoothContext.getInstance().sendPacket(BluetoothContext.buildStopPacket());
						showErrorDialog(
								getString(R.string.error_connection_closed),
								getString(R.string.error_user_closed));// 显示断开连接的提示框
						// 如果是约跳时，断开保存通话时长
						if (StringUtils.isNotEmpty(packet.getExpand())) {
							saveYueTiaoCallDuration(packet);
						}
					} else if (packet.getAction() == Packet.Action.error) {// 收到错误的packet
						showErrorDialog(packet);// 显示错误弹窗
					} else if (packet.getAction() == Packet.Action.control) {
						// 音乐互动状态下不处理控制包
						if (musicInteractionOn) {
							// The return only leaves this Runnable; the control packet is neither
							// shown nor written to the local device.
							return;
						}

						// Control packets are handled as CrlPacket so their model can be read and
						// rewritten.
						Model model = ((CrlPacket) packet).getModel();
						switch (model) {// 判断packet的指令类
						case stop:
							chatFragment.changeBackground(R.color.transparent);
							break;
						case xaiaif_interaction_1:
							chatFragment.changeBackground(R.drawable.bg_chat_1);
							break;
						case xaiaif_interaction_2:
							chatFragment.changeBackground(R.drawable.bg_chat_2);
							break;
						case xaiaif_interaction_3:
							chatFragment.changeBackground(R.drawable.bg_chat_3);
							break;
						case xaiaif_interaction_4:
							chatFragment.changeBackground(R.drawable.bg_chat_4);
							break;
						case xaiaif_interaction_5:
							chatFragment.changeBackground(R.drawable.bg_chat_5);
							break;
						case xaiaif_interaction_6:
							chatFragment.changeBackground(R.drawable.bg_chat_6);
							break;
						case aiai_send_interact_senor:
							// 收到此packet时改为音乐互动
							((CrlPacket) packet).setModel(Model.aiai_music);
							// 显示传感器互动的界面
							chatFragment
									.changeBackground(AccountHandler
											.getInstance().getLoginUser()
											.getGender() == 0 ? R.drawable.bg_chat_senor_female
											: R.drawable.bg_chat_senor_male);
							break;
						case aiai_music:// 音乐互动
							// 显示音乐互动的界面
							chatFragment
									.changeBackground(R.drawable.bg_chat_music);
							break;

						default:
							break;
						}
						// Kept so OnDeviceModel can replay it when a local device reconnects.
						lastPacket = packet;
						// 如果存在蓝牙设备已连接，则发送packet到蓝牙设备
						if (localBluetooth != null
								&& localBluetooth.isConnected()
								&& PacketChangeUtils
										.toBluetoothCode((CrlPacket) packet) != null) {
							// 普通模式设备将音乐互动改为随机模式互动
							if (BluetoothUtils.getDeviceModel() == 3) {
								// For a stop, the stop code is written now and again 100 ms later;
								// getRandomStandradModel leaves a stop unchanged, so both writes
								// are stops.
								if (((CrlPacket) packet).getModel() == Model.stop) {
									errorHandler.postDelayed(
											new Runnable() {
												@Override
												public void run() {
													// 发送packet
													localBluetooth.writeCode(PacketChangeUtils.toBluetoothCode((CrlPacket) getRandomStandradModel(packet)));
												}
											}, 100);
								}
								// 发送packet
								localBluetooth
										.writeCode(PacketChangeUtils
												.toBluetoothCode((CrlPacket) getRandomStandradModel(packet)));
							} else {// 根据control码转bluetooth码
								// Devices other than model 3 get the control packet translated as
								// it arrived.
								localBluetooth.writeCode(PacketChangeUtils
										.toBluetoothCode((CrlPacket) packet));
							}
						}
					} else if (packet.getAction() == Packet.Action.conn_status
							&& Packet.Status.error.equals(packet.getStatus())) {
						// 收到连接错误的包时显示错误弹窗
						BluetoothContext.getInstance().setCurrentPacket(null);
						BluetoothContext.getInstance().sendPacket(BluetoothContext.createClosePacket());
						showErrorDialog(packet);
					} else if (packet.getAction() == Packet.Action.didi) {
						LogUtils.log("sss",
								"DIDI Action:didi, message=" + packet.getMessage());
						// Didi packets carry billing or balance notices as JSON in their message.
						handleDiDiYueTiaoAction(packet);
					}
				}
			}
		});

	}

	void saveYueTiaoCallDuration(Packet packet) {
		// Reads control_time, is_vip and uid from the expand JSON. optInt gives 0 for a missing
		// key, so a missing duration sends no call record; malformed JSON is only printed.
		String expand = packet.getExpand();
		try {
			JSONObject object = new JSONObject(expand);
			int duration = object.optInt("control_time");
			int vip = object.optInt("is_vip");
			String uid = object.optString("uid");
			if (duration > 0) {
				HxUtils.sendCallRecordMessage(this, false, vip, userInfo.getGender(), HXHelper.getHxUserName(uid), 2, duration);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	void handleDiDiYueTiaoAction(Packet packet) {
		// Type 1 posts a balance-insufficient event; type 2 is parsed again as BillingInfo. It
		// sends a free-first-time text when is_first_free > 0 and a gift message when count > 0. A
		// missing type stays 0 and does nothing.
		int type = 0;
		String message = packet.getMessage();
		try {
			JSONObject object = new JSONObject(message);
			if (object.has("type")) {
				type = object.optInt("type");
			}
			if (type == 1) {
				EventBus.getDefault().post(new BalanceInsufficientEvent(true, 3));
			} else if (type == 2) {//发送聊天消息
				Gson gson = new Gson();
				BillingInfo billingInfo = gson.fromJson(message, BillingInfo.class);
				if (billingInfo.getIs_first_free() > 0) {
					HxUtils.sendMessage(Tools.createTextMessage(HXHelper.getHxUserName(userInfo.getAiaiNum()), String.format(getString(R.string.didi_free_first_time), "约跳")), HXHelper.getHxUserName(userInfo.getAiaiNum()));
				}
				if (billingInfo.getCount() > 0) {
					HxUtils.sendGiftMessage(HXHelper.getHxUserName(userInfo.getAiaiNum()), billingInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	Packet getRandomStandradModel(Packet packet) {

		// Only aiai_music is rewritten, and the packet passed in is changed and returned.
		// nextInt(6) gives 0 to 5, mapped to modes 1 to 6, e.g. 3 becomes interaction 4.
		if (((CrlPacket) packet).getModel() == Model.aiai_music) {
			if (random == null) {
				random = new Random();
			}
			switch (random.nextInt(6)) {
			case 0:
				((CrlPacket) packet).setModel(Model.xaiaif_interaction_1);
				break;
			case 1:
				((CrlPacket) packet).setModel(Model.xaiaif_interaction_2);
				break;
			case 2:
				((CrlPacket) packet).setModel(Model.xaiaif_interaction_3);
				break;
			case 3:
				((CrlPacket) packet).setModel(Model.xaiaif_interaction_4);
				break;
			case 4:
				((CrlPacket) packet).setModel(Model.xaiaif_interaction_5);
				break;
			case 5:
				((CrlPacket) packet).setModel(Model.xaiaif_interaction_6);
				break;
			default:
				break;

			}
		}
		return packet;
	}

	private void checkIntermediateStatePacket() {
		// 判断暂存的是否是错误的包，如果是就弹出提示
		Packet enquirePacket = BluetoothContext.getInstance().getRemoteController().getIntermediatePacket();
		if (enquirePacket != null
				&& Packet.Status.error == enquirePacket.getStatus()) {
			// Goes through errorHandler, so the dialog appears from a later message instead of
			// during initUI.
			onCallbackError(enquirePacket);
			BluetoothContext.getInstance().setCurrentPacket(null);
		}
		// The stored packet is cleared whether or not it was an error, so it is reported once.
		BluetoothContext.getInstance().getRemoteController().setIntermediatePacket(null);
	}

	private void onCallbackError(Packet packet) {
		LogUtils.log("BaseActivity", "互动结束");
		// Message 1 is the only case errorHandler acts on; it shows the interaction-end dialog
		// with the packet's message.
		Message m = errorHandler.obtainMessage();
		m.what = 1;
		m.obj = packet;
		errorHandler.sendMessage(m);
	}

	private void showErrorDialog() {
		// Used by the connection listener, so any closed or reconnected link shows the
		// network-disconnected dialog.
		showErrorDialog(getString(R.string.error_network_unusual),
				getString(R.string.error_network_disconnected));
	}

	private void showErrorDialog(Packet packet) {
		showErrorDialog(getString(R.string.interaction_end), packet.getMessage());
	}

	// 错误弹窗，断开连接
	private void showErrorDialog(final String title, final String msg) {
		// Status 3 is set, the packet cleared and a stop sent before the UI part; these run even
		// when the dialog is skipped below.
		AccountHandler.getInstance().getLoginUser().setUserStatus(3);
		BluetoothContext.getInstance().setCurrentPacket(null);// 清空数据
		BluetoothContext.getInstance().sendPacket(BluetoothContext.buildStopPacket());
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 页面已销毁或未处于互动状态时不弹窗
				if (isDestroyed() || !active) {
					return;
				}
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				// Both buttons read OK. Confirm and dismiss both finish, so the dialog always ends
				// the screen.
				errorDialog = new ComDialog(ChatActivity.this, title, msg,
						0, getString(R.string.ok),
						getString(R.string.ok), false);
				errorDialog
						.setOnCommonDialogClickListener(new ComDialog.OnCommonDialogClickListener() {
							@Override
							public void onConfirmClick() {
								finish();
							}

							@Override
							public void onCancelClick() {
							}
						});
				errorDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								finish();
							}
						});
				errorDialog.show();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key in a chat room is intercepted; it asks for confirmation and consumes
		// the event.
		if (!(keyCode == KeyEvent.KEYCODE_BACK && chatType == 1)) {
			return super.onKeyDown(keyCode, event);
		} else {
			showExitChatRoomDialog();
		}
		return true;
	}

	public static enum ControlModel {
		/**
		 * The codes are what handlerControlModel switches on.
		 */
		no_intraction(0), intraction_music(1), interaction_standrad(2), interation_senor(
				3);

		int code;

		private ControlModel(int code) {
			this.code = code;
		}
	}

	public ControlModel controlModel;

	Handler controlHandler = new Handler() {// 控制handler，发送蓝牙包
		public void handleMessage(Message msg) {
			// Message 0 carries a CrlPacket for the local controller; the leave path and onDestroy
			// remove pending 0 messages.
			if (msg.what == 0) {
				localBluetooth.sendPacket((CrlPacket) msg.obj);
			}
		};
	};

	ConnectionListener connectionListener = new ConnectionListener() {

		@Override
		public void connetionSuccess() {

		}

		// Close, error and even a successful reconnect all show the network error dialog, which
		// ends the session; connetionSuccess does nothing.
		@Override
		public void connectionClosed() {
			showErrorDialog();
		}

		@Override
		public void connectionClosedOnError(Exception e) {
			showErrorDialog();
		}

		@Override
		public void reconnectionSuccessful() {
			showErrorDialog();
		}
	};
	public Packet lastPacket;

	Handler errorHandler = new Handler() {// 收到无效或错误的packet的回调handler
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				showErrorDialog((Packet) msg.obj);// 显示错误弹窗
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Set by onClick to the drawable of the chosen mode and reset to 0 when the mode is stopped.
	 */
	public int backgroundResId;

	private PlayerEngineListener playerListener = new PlayerEngineListener() {
		@Override
		public void onTrackStop() {
			// playerView exists only after initInteractionView, so most callbacks check it first;
			// onTrackStart reports false without it.
			if (null != playerView) {
				playerView.onTrackStop();
			}
		}

		@Override
		public void onTrackStreamError() {
			if (null != playerView) {
				playerView.onTrackStreamError();
			}
		}

		@Override
		public void onTrackPause() {
			if (null != playerView) {
				playerView.onTrackPause();
			}
		}

		@Override
		public void onTrackChanged(PlaylistEntry entry) {
			playerView.onTrackChanged(entry);
		}

		@Override
		public void onTrackProgress(int progress) {
			if (null != playerView) {
				playerView.onTrackProgress(progress);
			}
		}

		@Override
		public void onTrackBuffering(int percent) {
		}

		@Override
		public boolean onTrackStart() {
			return null != playerView ? playerView.onTrackStart() : false;
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * While the local toy is not connected, BluetoothCheckTask shows bluetoothDialog on the timer's
	 * first tick; its confirm opens device scan (DeviceScanDialogListener).
	 */
	private void startBluetoothCheck() {
		// Any earlier timer is cancelled first, so a repeated initUI never leaves two tasks
		// running, and tickCount is reset so the first tick can show the dialog.
		destoryTimer();
		tickCount = 0;
		DeviceScanDialogListener listener = new DeviceScanDialogListener();
		listener.activity = this;
		bluetoothDialog = new ComDialog(this, getString(R.string.dialog_connect_toy_title),
				getString(R.string.dialog_connect_toy_content), 0, true);
		bluetoothDialog.setOnCommonDialogClickListener(listener);
		BluetoothCheckTask task = new BluetoothCheckTask();
		task.activity = this;
		timerTask = task;
		timer = new Timer();
		// The first check runs after 1 s and then every second. With BluetoothCheckTask that means
		// two runs at most, e.g. no device: dialog at 1 s, timer cancelled at 2 s.
		timer.schedule(timerTask, 1000, 1000);
	}

	/**
	 * Package-private so BluetoothCheckTask can read and increment it from the timer thread.
	 */
	int tickCount = 0;

	public void destoryTimer() {
		// Can be called repeatedly: each part is cancelled and nulled once, from the timer thread
		// by the task or from the UI thread.
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * 申请读取本地音乐的权限
	 */
	private void applyPermmison() {

		// Tracks load only when no player engine exists: with read permission they load now, on
		// Android M and later the permission is requested, and on older versions nothing happens.
		if (PlayerService.playerEngine == null) {
			// 申请文件读取权限
			int readPermission = ActivityCompat.checkSelfPermission(this,
					Manifest.permission.READ_EXTERNAL_STORAGE);

			if (readPermission == PackageManager.PERMISSION_GRANTED) {
				// 可以读取
				loadLocalTracks();
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
							258);
				}
			}
		} else {

			if (PlayerService.playerEngine != null && PlayerService.playerEngine.getPlayingEntry() == null) {
			}
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The request code is not checked. A read-storage result loads tracks whether granted or
		// not and adds a toast when denied; a record-audio result only toasts when denied.
		for (int i = 0; i < permissions.length; i++) {
			if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])) {
				loadLocalTracks();
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(this, getString(R.string.player_allow_open_store_permissions), Toast.LENGTH_SHORT).show();
				}
			} else if (Manifest.permission.RECORD_AUDIO.equals(permissions[i])) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(this, getString(R.string.player_allow_to_open_tape), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * 加载本地音乐并启动媒体播放服务
	 */
	private void loadLocalTracks() {
		// The query reports back through the callback; only a non-empty playlist starts
		// PlayerService with the PLAY_LIST action through the application context.
		LocalMusicDao.queryTracks(getContentResolver(), new LocalMusicDao.QueryTrackCallback() {
			@Override
			public void complete(Playlist playlist) {
				if (playlist != null && !playlist.isEmpty()) {
					Intent server = new Intent(GuimiApplication.getInstance(), PlayerService.class);
					server.putExtra("com.lanririo.guimi.PlayerService.EXTRA_PLAY_LIST", playlist);
					server.setAction("com.lanririo.guimi.PlayerService.PLAY_LIST");
					GuimiApplication.getInstance().startService(server);
				}
			}
		});
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void OnInteractionModelChange(InteractionModelChangeEvent event) {
		// Each model stops the other two views: 0 keeps the player, 1 keeps the standard view, 2
		// keeps the sensor view; other values stop nothing.
		switch (event.model) {
		case 0:
			senorView.stop();
			standradView.stop();
			break;
		case 1:
			senorView.stop();
			playerView.stop();
			break;
		case 2:
			playerView.stop();
			standradView.stop();
			break;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void OnDeviceModel(BlutoothDeviceModelEvent bde) {
		// In music interaction, a device with the same MAC or name gets the last mode replayed and
		// a different device rebuilds the tabs; either way the reported device is remembered.
		if (musicInteractionOn) {
			DeviceInfo deviceInfo = BluetoothContext.getInstance().getLocalController().getDeviceInfo();
			if (deviceInfo.getMacAddress().equals(this.deviceInfo.getMacAddress())) {// 设备没有改变，蓝牙只是重连
				sendConnDevicePacket();
			} else if (deviceInfo.getName().equals(this.deviceInfo.getName())) {
				sendConnDevicePacket();
			} else {
				setDeviceModel();
			}
			this.deviceInfo.setMacAddress(deviceInfo.getMacAddress());
			this.deviceInfo.setName(deviceInfo.getName());
		} else {

			// Outside music interaction, a connected device closes the connect dialog and gets the
			// last control packet replayed after 100 ms.
			if (bluetoothDialog != null && bluetoothDialog.isShowing()) {
				bluetoothDialog.dismiss();
			}
			if (lastPacket != null) {
				getWindow().getDecorView().postDelayed(new Runnable() {
					@Override
					public void run() {
						// aiai_music is skipped here. On a model 3 device, lastPacket may already
						// hold the random mode chosen in processPacket, because that method
						// rewrote the same object.
						if (((CrlPacket) lastPacket).getModel() != Model.aiai_music && localBluetooth != null
								&& localBluetooth.isConnected()
								&& PacketChangeUtils.toBluetoothCode((CrlPacket) lastPacket) != null) {
							// 普通模式设备将音乐互动改为随机模式互动
							if (BluetoothUtils.getDeviceModel() == 3) {
								if (((CrlPacket) lastPacket).getModel() == Model.stop) {
									errorHandler.postDelayed(
											new Runnable() {
												@Override
												public void run() {
													// 发送packet
													localBluetooth.writeCode(PacketChangeUtils.toBluetoothCode((CrlPacket) getRandomStandradModel(lastPacket)));
												}
											}, 100);
								}
								// 发送packet
								localBluetooth
										.writeCode(PacketChangeUtils
												.toBluetoothCode((CrlPacket) getRandomStandradModel(lastPacket)));
							} else {// 根据control码转bluetooth码
								localBluetooth.writeCode(PacketChangeUtils.toBluetoothCode((CrlPacket) lastPacket));
							}
						}
					}
				}, 100);
			}
		}

	}

	void sendConnDevicePacket() {
		// Sends a stop, then replays crlPacket after 100 ms. A sensor packet is rebuilt instead:
		// interact-sensor at 100 ms, then the sensor model 200 ms later, 300 ms after the stop.
		if (crlPacket != null) {

			BluetoothContext.getInstance().sendModel(Model.stop);
			if (crlPacket.getModel() != Model.aiai_senor) {
				getWindow().getDecorView().postDelayed(new Runnable() {
					@Override
					public void run() {
						BluetoothContext.getInstance().sendPacket(crlPacket);
					}
				}, 100);
			} else {
				getWindow().getDecorView().postDelayed(new Runnable() {
					@Override
					public void run() {
						CrlPacket sPacket = BluetoothContext.buildModelPacket(Model.aiai_interact_senor);
						BluetoothContext.getInstance().sendPacket(sPacket);
						getWindow().getDecorView().postDelayed(new Runnable() {
							@Override
							public void run() {
								CrlPacket senorPacket = BluetoothContext.buildModelPacket(Model.aiai_senor);

								BluetoothContext.getInstance().sendPacket(senorPacket);
							}
						}, 200);
					}
				}, 100);
			}
		}
	}

	private void registerBlueConnectListener() {
		// initUI runs again for a new one-to-one intent: the earlier receiver goes first.
		if (bleReceiver != null) {
			unregisterReceiver(bleReceiver);
		}
		bleReceiver = new BleConnectReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// Both connect and disconnect broadcasts lead to updateBlueState through
		// BleConnectReceiver.
		intentFilter.addAction("com.lanririo.guimi.action.BLE_CONNECT");
		intentFilter.addAction("com.lanririo.guimi.action.BLE_DISCONNECT");
		registerReceiver(bleReceiver, intentFilter);
	}

	class BleConnectReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Refreshes the title bar's device icon and user status from the local controller's
			// current state.
			updateBlueState();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
