/*
 * Runs the screen for a one-to-one voice call through the Hyphenate call manager, both for placing
 * a call and for answering one, including calls tied to a didi order or a free order. onCreate
 * reads the intent and starts VoiceCallService; if the service reports a call already running, it
 * instead rebuilds the in-call view from the service's saved call time and speaker state. For
 * outgoing calls, a one-second Timer redials an offline peer and gives up after about a minute.
 * Call state arrives as VoiceCallStatusEvent over EventBus and drives onCallStateChanged, which
 * switches the bottom panels. Dialing and answering both run inside onRequestPermissionsResult
 * once RECORD_AUDIO is granted, and onDestroy hands a call the user left without hanging up to a
 * floating window.
 */
package com.lanririo.guimi.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.hyphenate.chat.EMCallStateChangeListener.CallError;
import com.hyphenate.chat.EMCallStateChangeListener.CallState;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.EMNoActiveCallException;
import com.hyphenate.exceptions.EMServiceNotReadyException;
import com.hyphenate.exceptions.HyphenateException;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.dao.UserDao;
import com.lanririo.guimi.event.BalanceInsufficientEvent;
import com.lanririo.guimi.event.CloseVoiceCallActivityEvent;
import com.lanririo.guimi.event.VoiceCallActiveHangUpEvent;
import com.lanririo.guimi.event.VoiceCallFloatWindowEvent;
import com.lanririo.guimi.event.VoiceCallStatusEvent;
import com.lanririo.guimi.event.VoiceServiceSynEvent;
import com.lanririo.guimi.globalmsg.FloatWindowUtil;
import com.lanririo.guimi.huanxin.HXHelper;
import com.lanririo.guimi.processor.IUserProcessor;
import com.lanririo.guimi.processor.impl.UserProcessor;
import com.lanririo.guimi.service.FloatingService;
import com.lanririo.guimi.service.VoiceCallService;
import com.lanririo.guimi.ui.widget.ComDialog;
import com.lanririo.guimi.ui.widget.XAADraweeView;
import com.lanririo.guimi.util.DeviceUtils;
import com.lanririo.guimi.util.FrescoUtils;
import com.lanririo.guimi.util.LogUtils;
import com.lanririo.guimi.util.StringUtils;
import com.lanririo.guimi.util.ToastUtil;
import com.lanririo.guimi.util.Tools;
import com.lanririo.guimi.util.VipUtils;
import com.lanririo.guimi.util.net.ParamsUtils;
import com.lanririo.guimi.vo.NicknameRemarkManager;
import com.lanririo.guimi.vo.Userinfo;
import com.lanririo.guimi.vo.gson.DiDiOrder;
import com.lanririo.guimi.vo.manager.OrderBillingManager;

import cz.msebera.android.httpclient.Header;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class VoiceCallActivity extends CallActivity implements SensorEventListener,View.OnClickListener {

	/**
	 * These static flags outlive any one instance and can be read from elsewhere, so initData
	 * resets them on each creation; hangUpPressed and exitRequested together decide in onDestroy
	 * whether the call moves to the floating window.
	 */
	public static boolean destroyed;
	public static boolean hangUpPressed = false;
	public static boolean exitRequested = false;
	public static boolean callAnswered = false;

	private RelativeLayout senderWaitingLayout;
	private RelativeLayout receiverWaitingLayout;
	private RelativeLayout callSuccessLayout;
	private TextView stateText;
	private TextView nickText;

	private ImageView hangupButton;
	private ImageView refuseButton;
	private ImageView answerButton;
	private ImageView callSuccessHangupButton;
	private ImageView muteButton;
	private ImageView handsFreeButton;
	private ImageView scaleButton;
	private Sensor proximitySensor = null;
	/**
	 * Holds 1 while the proximity sensor reads far and 2 while it reads near; onSensorChanged sets
	 * it.
	 */
	int proximityState = 1;

	private Chronometer callTimer;

	private boolean muted = false;
	private boolean speakerOn = false;

	private Handler handler = new Handler();
	private TextView networkStatusText;// 显示网络状况
	private XAADraweeView swingCardView;// 摇摇
	private XAADraweeView headerBgView;// 背景图
	private XAADraweeView vipImageView;

	/**
	 * Set when a DISCONNECTED event carries ERROR_UNAVAILABLE; this allows the timer to make one
	 * extra redial at tick 45. The timer clears it at ticks 15 and 30, so only a report that
	 * arrives after tick 30 leads to that extra redial.
	 */
	private boolean peerUnavailable = false;
	/**
	 * True once the timer has redialed at least once; the timeout then ends that redialed call
	 * before closing the screen.
	 */
	private boolean reCallMade = false;
	/**
	 * Set by the CONNECTED state; once true, the timer makes no further redials.
	 */
	private boolean connected = false;

	private IUserProcessor userProcessor;

	// 传感器管理对象
	private SensorManager sensorManager;

	/**
	 * Created on first use by lightSceen and reused afterwards, so darkScreen releases the same
	 * lock that was acquired.
	 */
	private WakeLock proximityWakeLock;

	private Timer timer;
	private TimerTask timerTask;
	private int tickCount;

	/**
	 * Builds the redial and timeout task but does not schedule it; only startVoiceCall schedules
	 * it, and only for outgoing calls. The task runs on the Timer's own thread, so all UI work
	 * inside it is posted with runOnUiThread.
	 */
	private void iniTimer() {
		tickCount = 0;

		if (timer == null) {
			timer = new Timer();
		}

		if (timerTask == null) {
			timerTask = new TimerTask() {
				@Override
				public void run() {
					// The first run happens at once and each later run comes 1000 ms after the
					// previous one, so tickCount 15 arrives about 14 s after scheduling, 30 about
					// 29 s, and 45 about 44 s.
					tickCount++;
					if (tickCount == 15 || tickCount == 30
							|| ((tickCount == 45) && peerUnavailable)) {
						peerUnavailable = false;
						try {
							// Redials only an outgoing call that is still marked OFFLINE and has
							// never reached CONNECTED.
							if (callingState == CallingState.OFFLINE
									&& !isComingCall && !connected) {
								EMClient.getInstance().callManager()
										.makeVoiceCall(username);
								reCallMade = true;
								Log.i("reCall", "对方不在线 重复拨打");
							}

						} catch (EMServiceNotReadyException e) {
							e.printStackTrace();
							VoiceCallActivity.this.runOnUiThread(new Runnable() {
								public void run() {
									String st = getResources()
											.getString(
													R.string.Is_not_yet_connected_to_the_server);
									Toast.makeText(VoiceCallActivity.this, st,
											Toast.LENGTH_SHORT).show();
									stopVoiceCallService();

								}
							});
						}
					}

					// From tick 61 (about 60 s), the task gives up on an outgoing call that is
					// still OFFLINE, ending a redialed call first. It keeps posting this check
					// every second until stopTimer runs from onDestroy.
					if (tickCount > 60) {
						VoiceCallActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								if (callingState == CallingState.OFFLINE
										&& !isComingCall) {

									if (reCallMade) {
										try {
											EMClient.getInstance()
													.callManager().endCall();
										} catch (EMNoActiveCallException e) {
											e.printStackTrace();
										}
									}

									VoiceCallActivity.this.finish();
									stopVoiceCallService();
								}
							}
						});
					}
				}
			};
		}
	}

	/**
	 * Cancels the Timer and the task and drops both references. A cancelled Timer cannot be
	 * scheduled again, and iniTimer runs only in onCreate, so after this call the redial and
	 * timeout logic stays off for the rest of this instance.
	 */
	public void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}


	/**
	 * Builds an outgoing call to the driver of a didi order; the Hyphenate user name is derived
	 * from the order's number.
	 */
	public static Intent buildDiDiDriverIntent(Context context, DiDiOrder order) {
		Intent intent = new Intent(context, VoiceCallActivity.class);
		intent.putExtra("isComingCall", false);
		intent.putExtra("username", HXHelper.getHxUserName(order.getAiai_num()));
		intent.putExtra("order", order);
		return intent;
	}

	// 语音通话
	public static Intent buildDiDiPassengerIntent(Context context, DiDiOrder order, String hxAiaiNum) {
		Intent intent = new Intent(context, VoiceCallActivity.class);
		intent.putExtra("isComingCall", true);
		intent.putExtra("username", hxAiaiNum);
		intent.putExtra("order", order);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);// 注意是在setContentView之前
		setContentView(R.layout.em_activity_voice_call);
		Tools.setImmersiveStatusBar(this);
		EventBus.getDefault().register(this);

		// initData must run first because it supplies isComingCall and username, which the timer
		// and the call setup read. initView must run before setBottomView and before
		// getCallUserinfo's response handler, because both touch the views.
		initData();
		iniTimer();
		initView();
		initEvent();

		// Lets the call screen appear over the lock screen, wake the display and keep it on for
		// the whole call.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		getCallUserinfo();

		// 退出动画
		setWindowsExitAnimation();

		// A call already running in VoiceCallService means the user is coming back to it, for
		// example from the floating window. The view is rebuilt instead of starting a new call,
		// and callingState is set to NORMAL so that leaving again hands the call back to the
		// floating window.
		if (VoiceCallService.isVoiceCall) {
			// voip 正在通话中

			EventBus.getDefault().post(new VoiceCallFloatWindowEvent(false));
			callingState = CallingState.NORMAL;
			if (VoiceCallService.isInComingCall)
				callAnswered = true;
			setBottomView(2);

			// 确定之前的通话起始时间
			callTimer.setBase(SystemClock.elapsedRealtime() - VoiceCallService.callTime * 1000L);
			callTimer.start();

			// 根据电话状态设置扬声器状态
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					resetSpeakerOn();
				}
			}, 1000);

			// VoiceCallService.speakerOn carries the speaker state that onDestroy saved, so
			// reopening the screen restores whether the loudspeaker was on.
			if (VoiceCallService.speakerOn) {
				speakerOn = true;
				handsFreeButton.setImageResource(R.drawable.voice_call_handfree_selected);
				openSpeakerOn();
			} else {
				speakerOn = false;
				handsFreeButton.setImageResource(R.drawable.voice_call_handsfree_normal);
				closeSpeakerOn();
			}

		} else {
			// voip未起动
			startVoiceCall();
		}

	}

	/**
	 * Does nothing unless the service still reports a call; otherwise it copies
	 * VoiceCallService.speakerOn into the local flag, the button image and the audio route. The
	 * route is skipped when audioManager is null.
	 */
	private void resetSpeakerOn() {
		if (VoiceCallService.isVoiceCall) {
			if (VoiceCallService.speakerOn) {
				speakerOn = true;// 扬声器标志初始化
				handsFreeButton.setImageResource(R.drawable.voice_call_handfree_selected);
				if (audioManager != null) {
					audioManager.setSpeakerphoneOn(true);
				}
			}else {
				speakerOn = false;// 扬声器标志初始化
				handsFreeButton.setImageResource(R.drawable.voice_call_handsfree_normal);
				if (audioManager != null) {
					audioManager.setSpeakerphoneOn(false);
				}
			}
			
		}
	}

	private void initData() {

		// Registered here and unregistered in onDestroy; readings arrive in onSensorChanged.
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);// 获取传感器管理服务
		proximitySensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		sensorManager.registerListener(this, proximitySensor,
				SensorManager.SENSOR_DELAY_NORMAL);

		destroyed = false;
		hangUpPressed = false;
		exitRequested = false;
		// Starts every screen outside NORMAL, so exitVoiceCall and onDestroy treat the call as not
		// yet answered until the ACCEPTED state arrives.
		callingState = CallingState.CANCED;
		callAnswered = false;

		username = getIntent().getStringExtra("username");
		freeOrderNo = getIntent().getStringExtra("free_order_no");
		didiOrder = (DiDiOrder) getIntent().getSerializableExtra("order");
		needPay = getIntent().getBooleanExtra("need_pay", false);
		if (didiOrder != null) {
			orderNo = didiOrder.getOrder_no();
		}
		isComingCall = getIntent().getBooleanExtra("isComingCall", false);
		HXHelper.isVoiceCallActivityAlive = true;
		// Starts empty; SearchResponseHandler fills it when the profile request returns.
		userinfo = new Userinfo();

		// 悬浮窗正在显示时将其关闭
		if (FloatingService.isShowing) {
			EventBus.getDefault().post(new VoiceCallFloatWindowEvent(false));
		}
	}

	/**
	 * Starts VoiceCallService with the call's parameters; the service receives free_order_no and
	 * need_pay only when a free order number is present. The rest of the method sets up the
	 * outgoing or incoming waiting screen.
	 */
	private void startVoiceCall() {
		// voip未起动
		messageId = UUID.randomUUID().toString();

		// 启动voipservice
		Intent voiceIntent = new Intent(this, VoiceCallService.class);
		voiceIntent.putExtra("username", username);
		voiceIntent.putExtra("isComingCall", isComingCall);
		if (StringUtils.isNotEmpty(freeOrderNo)) {
			voiceIntent.putExtra("free_order_no", freeOrderNo);
			voiceIntent.putExtra("need_pay", needPay);
		}
		if (didiOrder != null) {
			voiceIntent.putExtra("didi_order", didiOrder);
		}
		startService(voiceIntent);

		if (!isComingCall) { // outgoing call
			if (timer != null && timerTask != null) {
				timer.schedule(timerTask, 0, 1000);
			}
			setBottomView(0);
			playMakeCallSoundsMediaPlayer();

			// 检测权限
			if (ActivityCompat.checkSelfPermission(this,
					Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
				onRequestPermissionsResult(REQUEST_PERMISSION_AUDIO,
						new String[] { Manifest.permission.RECORD_AUDIO },
						new int[] { PackageManager.PERMISSION_GRANTED });
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				requestPermissions(
						new String[] { Manifest.permission.RECORD_AUDIO },
						REQUEST_PERMISSION_AUDIO);
			}
		} else { // incoming call
			// A call that ended before this screen came up is not shown.
			if (EMClient.getInstance().callManager().getCallState() == CallState.IDLE
					|| EMClient.getInstance().callManager().getCallState() == CallState.DISCONNECTED) {
				stopVoiceCallService();
				finish();
				return;
			}
			setBottomView(1);
			playMakeCallSoundsMediaPlayer();

			// A didi order call skips the answer button and is answered at once.
			if (StringUtils.isNotEmpty(orderNo)) {
				// 滴滴订单,接收方直接通话
				if (isComingCall) {
					doWhenAcceptCalling();
				}
			}

		}
		// For order calls, the connecting text replaces the tip that setBottomView just wrote.
		if (StringUtils.isNotEmpty(orderNo)) {
			stateText.setText(getString(R.string.is_connecting));
		}
	}

	/**
	 * 
	 * @param status
	 *            0:actmake 1:actcoming 2:success
	 */
	private void setBottomView(int status) {
		// A didi order's incoming panel uses INVISIBLE rather than GONE, which hides the buttons
		// but keeps their space. In the in-call state, stateText becomes INVISIBLE; the busy
		// branch of onCallStateChanged makes it visible again.
		switch (status) {
		case 0:
			LogUtils.debug("sss", "voice call, sender waitting...");
			senderWaitingLayout.setVisibility(View.VISIBLE);
			receiverWaitingLayout.setVisibility(View.GONE);
			callSuccessLayout.setVisibility(View.GONE);
			tipText = getResources().getString(R.string.voice_call_tips_1);
			stateText.setText(tipText);
			callTimer.setVisibility(View.GONE);
			scaleButton.setVisibility(View.GONE);
			break;
		case 1:
			LogUtils.debug("sss", "voice call, receiver waitting...");
			senderWaitingLayout.setVisibility(View.GONE);
			if (didiOrder != null) {
				// 滴滴订单,接单不显示操作选项
				receiverWaitingLayout.setVisibility(View.INVISIBLE);
			} else {
				receiverWaitingLayout.setVisibility(View.VISIBLE);
			}

			callSuccessLayout.setVisibility(View.GONE);
			tipText = getResources().getString(R.string.voice_call_tips_2);
			stateText.setText(tipText);
			callTimer.setVisibility(View.GONE);
			scaleButton.setVisibility(View.GONE);
			break;
		case 2:
			LogUtils.debug("sss", "voice call success");
			senderWaitingLayout.setVisibility(View.GONE);
			receiverWaitingLayout.setVisibility(View.GONE);
			callSuccessLayout.setVisibility(View.VISIBLE);
			stateText.setVisibility(View.INVISIBLE);
			callTimer.setVisibility(View.VISIBLE);
			scaleButton.setVisibility(View.VISIBLE);
			break;
		}
	}

	String tipText;

	/**
	 * init UI widgets
	 */
	private void initView() {
		// button
		scaleButton = (ImageView) findViewById(R.id.acv_scale_btn);
		senderWaitingLayout = (RelativeLayout) findViewById(R.id.avc_layout_sender_wating);
		receiverWaitingLayout = (RelativeLayout) findViewById(R.id.avc_reciever_wating_layout);
		callSuccessLayout = (RelativeLayout) findViewById(R.id.avc_call_success_layout);
		hangupButton = (ImageView) findViewById(R.id.btn_hangup_call);
		refuseButton = (ImageView) findViewById(R.id.btn_refuse_call);
		answerButton = (ImageView) findViewById(R.id.btn_answer_call);
		callSuccessHangupButton = (ImageView) findViewById(R.id.avc_call_success_hangup);
		muteButton = (ImageView) findViewById(R.id.iv_mute);
		handsFreeButton = (ImageView) findViewById(R.id.iv_handsfree);
		stateText = (TextView) findViewById(R.id.tv_call_state);
		nickText = (TextView) findViewById(R.id.tv_nick);
		callTimer = (Chronometer) findViewById(R.id.chronometer);
		networkStatusText = (TextView) findViewById(R.id.tv_network_status);
		networkStatusText.setVisibility(View.GONE);

		// 摇摇
		swingCardView = (XAADraweeView) findViewById(R.id.swing_card);
		swingCardView.setHierarchy(FrescoUtils.buildContextHierarchy(this));

		headerBgView = (XAADraweeView) findViewById(R.id.avc_header_bg_image);
		headerBgView.setHierarchy(FrescoUtils.buildDipRadiusHierarchy(this, 0));

		vipImageView = (XAADraweeView) findViewById(R.id.avc_vip_img);
		vipImageView.setHierarchy(FrescoUtils.buildDipRadiusHierarchy(this, 0));

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerBgView
				.getLayoutParams();
		// Stretches the background image view to the full screen size, matching the resize target
		// that updateView requests for it.
		layoutParams.width = Tools.getScreenSize(this).x;
		layoutParams.height = Tools.getScreenSize(this).y;
		headerBgView.setLayoutParams(layoutParams);
	}

	private void initEvent() {
		refuseButton.setOnClickListener(this);
		answerButton.setOnClickListener(this);
		callSuccessHangupButton.setOnClickListener(this);
		muteButton.setOnClickListener(this);
		handsFreeButton.setOnClickListener(this);
		hangupButton.setOnClickListener(this);
		scaleButton.setOnClickListener(this);
	}

	/**
	 * The response goes to SearchResponseHandler. onDestroy cancels the request through
	 * userProcessor, so this must run before the activity can be destroyed.
	 */
	private void getCallUserinfo() {

		userProcessor = new UserProcessor(this);
		userProcessor.getUserInfo(new SearchResponseHandler(),
				AccountHandler.getInstance().getAccessToken(),
				HXHelper.getAiaiNum(username));
	}

	class SearchResponseHandler extends JsonHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			try {
				// Only ret 0 is handled. Any parse or view error is caught and logged, which
				// leaves the profile unset without closing the call.
				if (response.getInt("ret") == 0) {
					UserDao.parseUser(response.getJSONObject("result"), userinfo);
					// Shares the peer's VIP flag and gender with VoiceCallService through
					// EventBus.
					EventBus.getDefault().post(
							new VoiceServiceSynEvent(userinfo.getIsVip(),
									userinfo.getGender()));
					updateView();
					VipUtils.setVipIcon(userinfo.getIsVip(), userinfo.getGender(),
							vipImageView);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private void updateView() {

		// picList is comma-separated, and only its first entry is used. For "a,b" the small
		// version of "a" is loaded twice: once at 60 dp square for the card, and once at screen
		// size for the background.
		String picList = userinfo.getPicList();

		if (StringUtils.isNotEmpty(picList)) {
			String[] strings = picList.split(",");
			ImageRequest imageRequest = ImageRequestBuilder
					.newBuilderWithSource(Uri.parse(getSmallHeader(strings[0])))
					.setResizeOptions(
							new ResizeOptions(Tools.dip2px(this, 60), Tools.dip2px(this,
									60))).setAutoRotateEnabled(true).build();

			// setOldController reuses the view's current controller instead of starting fresh.
			DraweeController controller = Fresco.newDraweeControllerBuilder()
					.setOldController(swingCardView.getController()).setImageRequest(imageRequest).build();
			swingCardView.setController(controller);

			imageRequest = ImageRequestBuilder
					.newBuilderWithSource(Uri.parse(getSmallHeader(strings[0])))
					.setResizeOptions(
							new ResizeOptions(Tools.getScreenSize(this).x, Tools.getScreenSize(this).y))
					.setAutoRotateEnabled(true).build();

			controller = Fresco.newDraweeControllerBuilder().setOldController(headerBgView.getController())
					.setImageRequest(imageRequest).build();
			headerBgView.setController(controller);
		}
		// Shows the locally set remark name when one exists, falling back to the server nickname.
		nickText.setText(NicknameRemarkManager.getInstance().getRemarkName(
				userinfo.getAiaiNum(), userinfo.getNickName()));
	}

	/**
	 * For "abc" this builds the server's address of "abc/s", the small version of the picture.
	 */
	private String getSmallHeader(String smallHeader) {
		return ParamsUtils.getImageUrl(smallHeader + "/s");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.acv_scale_btn:
			// Sets exitRequested before the back-press handling, so that if the call is NORMAL,
			// onDestroy posts the floating-window event.
			exitRequested = true;
			onBackPressed();
			break;
		case R.id.btn_hangup_call: // 挂断电话
			// This button belongs to the sender's waiting panel. The screen is finished here only
			// if endCall throws; otherwise closing is left to the DISCONNECTED handling in
			// onCallStateChanged.
			closeDiDiOrderIfNeed();
			stopTimer();

			// Disabled at once so that a second tap cannot end the call twice.
			hangupButton.setEnabled(false);
			stopCallSounds();
			callTimer.stop();
			VoiceCallActivity.hangUpPressed = true;
			VoiceCallActivity.exitRequested = true;
			stateText.setText(getResources().getString(R.string.hanging_up));
			try {
				EMClient.getInstance().callManager().endCall();
			} catch (Exception e) {
				e.printStackTrace();
				stopVoiceCallService();
				finish();
			}
			break;

		case R.id.btn_refuse_call: // 拒绝接听电话

			refuseButton.setEnabled(false);
			stopTimer();
			// Marks the call as refused before rejectCall, so exitVoiceCall and onDestroy do not
			// treat it as a live call.
			callingState = CallingState.REFUESD;
			refuseButton.setEnabled(false);
			stopCallSounds();
			try {
				EMClient.getInstance().callManager().rejectCall();
			} catch (Exception e) {
				e.printStackTrace();
				// 挂断失败
				stopVoiceCallService();
				finish();
			}
			break;

		case R.id.btn_answer_call: // 接听电话
			doWhenAcceptCalling();
			break;

		case R.id.iv_mute: // 静音开关
			// The muted flag flips even when the SDK call throws, so the icon and flag can differ
			// from the actual audio state.
			if (muted) {
				muteButton.setImageResource(R.drawable.voice_call_mute_normal);
				try {
					EMClient.getInstance().callManager().resumeVoiceTransfer();
				} catch (HyphenateException e) {
					e.printStackTrace();
				}
				muted = false;
			} else {
				muteButton.setImageResource(R.drawable.voice_call_mute_selected);
				try {
					EMClient.getInstance().callManager().pauseVoiceTransfer();
				} catch (HyphenateException e) {
					e.printStackTrace();
				}
				muted = true;
			}
			break;

		case R.id.avc_call_success_hangup:
			// Hang-up from the in-call panel. Setting hangUpPressed keeps onDestroy from opening
			// the floating window, and unlike the waiting hang-up, this path always finishes the
			// screen.
			stopTimer();
			callSuccessHangupButton.setEnabled(false);
			callTimer.stop();
			VoiceCallActivity.hangUpPressed = true;
			VoiceCallActivity.exitRequested = true;
			MainActivity.isToVoiceCallActivity = true;
			stateText.setText(getResources().getString(R.string.hanging_up));
			// Posted before endCall so that listeners learn this side ended the call.
			EventBus.getDefault().post(new VoiceCallActiveHangUpEvent());
			try {
				EMClient.getInstance().callManager().endCall();
			} catch (Exception e) {
				e.printStackTrace();
				stopVoiceCallService();
			}
			finish();
			break;

		case R.id.iv_handsfree: // 扬声器开关
			// Toggles the route through the inherited speaker helpers; onDestroy copies the final
			// flag into VoiceCallService.speakerOn.
			if (speakerOn) {
				handsFreeButton
						.setImageResource(R.drawable.voice_call_handsfree_normal);
				closeSpeakerOn();
				speakerOn = false;
			} else {
				handsFreeButton
						.setImageResource(R.drawable.voice_call_handfree_selected);
				openSpeakerOn();
				speakerOn = true;
			}
			break;
		}
	}

	/**
	 * Used by the answer button and by the automatic answer for didi orders. It stops the redial
	 * timer and then asks for RECORD_AUDIO; the answer itself happens in
	 * onRequestPermissionsResult.
	 */
	void doWhenAcceptCalling() {
		stopTimer();

		// accept call from your remote party
		if (VoiceCallActivity.isComingCall) {
			try {
				if (ActivityCompat.checkSelfPermission(this,
						Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
					onRequestPermissionsResult(REQUEST_PERMISSION_AUDIO,
							new String[] { Manifest.permission.RECORD_AUDIO },
							new int[] { PackageManager.PERMISSION_GRANTED });
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					requestPermissions(
							new String[] { Manifest.permission.RECORD_AUDIO },
							REQUEST_PERMISSION_AUDIO);
				}
			} catch (Exception e) {
				e.printStackTrace();
				stopVoiceCallService();
				finish();
			}

		}
	}

	@Override
	protected void onDestroy() {
		// Saved here so the next onCreate can restore the loudspeaker state through
		// VoiceCallService.speakerOn.
		VoiceCallService.speakerOn = speakerOn;

		// 取消用户信息请求
		userProcessor.cancelRequests(true);
		// The redial task must be cancelled here; otherwise its timeout branch would keep posting
		// finish calls to a destroyed screen.
		stopTimer();
		sensorManager.unregisterListener(this);// 取消注册，以节约资源
		// The proximity wake lock taken near the ear is let go with the sensor.
		darkScreen();
		destroyed = true;
		super.onDestroy();
		stopCallSounds();
		EventBus.getDefault().unregister(this);
		HXHelper.isVoiceCallActivityAlive = false;

		// For example, pressing the scale button during a connected call sets exitRequested while
		// hangUpPressed stays false, so the call moves to the floating window. Hang-up buttons set
		// hangUpPressed and skip this.
		if (callingState == CallingState.NORMAL && !hangUpPressed
				&& exitRequested) {// 页面销毁，但还是通话中的情况：按了返回键或缩小按钮
			EventBus.getDefault().post(new VoiceCallFloatWindowEvent(true));

		}
	}

	@Override
	public void onBackPressed() {
		// Leaving the screen without hanging up needs the overlay permission for the floating
		// window. Without it, the dialog's cancel option hangs up by clicking the in-call hang-up
		// button, and its confirm option opens the permission settings.
		if (FloatWindowUtil.hasPermission(this)) {
			exitVoiceCall();
		} else {
			final ComDialog dialog = new ComDialog(this, "", getString(R.string.wl_exit_videocall_when_no_floatwindow_permission),
					0,
					getString(R.string.cancel),
					getString(R.string.settings), true);
			dialog.setOnCommonDialogClickListener(new ComDialog.OnCommonDialogClickListener() {
				@Override
				public void onCancelClick() {
					callSuccessHangupButton.performClick();
				}

				@Override
				public void onConfirmClick() {
					try {
						// Falls back to a toast when no settings screen can be opened for this
						// device.
						startActivity(DeviceUtils.getFloatWindowPermissionIntent(getApplicationContext()));
					} catch (Exception e) {
						ToastUtil.show(VoiceCallActivity.this,
								"请手动打开悬浮窗权限");
					}
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	/**
	 * 离开语音通话页面
	 */
	void exitVoiceCall() {

		// Any state other than NORMAL means the call was never accepted, so leaving ends it. A
		// missing active call is only logged.
		if (VoiceCallActivity.callingState != CallingState.NORMAL) {
			try {
				EMClient.getInstance().callManager().endCall();
			} catch (EMNoActiveCallException e) {
				e.printStackTrace();
			}
			finish();
		} else {
			VoiceCallActivity.exitRequested = true;
			finish();
			// Applied right after finish so that the close animation plays as a fade with a
			// shrink.
			overridePendingTransition(R.anim.fade_in, R.anim.voice_call_scale);
		}
	}

	private void setWindowsExitAnimation() {
	}

	/**
	 * No threadMode is given, so this runs on the thread that posted the event; onCallStateChanged
	 * therefore posts its UI work with runOnUiThread.
	 */
	@Subscribe
	public void handleVoiceCallStatusChange(VoiceCallStatusEvent event) {
		onCallStateChanged(event.callState, event.callError);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void showBalanceInsufficient(BalanceInsufficientEvent event) {
		Log.i("Balance", "DIDI 在voiceCall在弹窗通知语音余额不足");
		String didiChannelStr = getString(R.string.dialog_voice_call_will_end);
		// The dialog title defaults to the voice-call string resource; channel types 2 and 3 use
		// fixed literal titles instead.
		if (event.channelType == 2) {
			didiChannelStr = "视频通话";
		} else if (event.channelType == 3) {
			didiChannelStr = "约跳";
		}
		// Only an insufficient balance opens the dialog; cancel does nothing, and confirm opens
		// the recharge screen with this call as the source.
		if (event.insufficient) {
			final ComDialog dialog = new ComDialog(this, didiChannelStr,
					getString(R.string.dialog_voice_call_insufficient),
					0,
					getString(R.string.dialog_cancel),
					getString(R.string.dialog_recharge), true);
			dialog.setOnCommonDialogClickListener(new ComDialog.OnCommonDialogClickListener() {
				@Override
				public void onCancelClick() {
				}

				@Override
				public void onConfirmClick() {
					Intent intent = new Intent(VoiceCallActivity.this, RechargeCenterActivity.class);
					intent.putExtra("source", getString(R.string.hx_voice_call));
					startActivity(intent);
				}
			});
			dialog.show();
		}
	}

	@Subscribe
	public void closeActivity(CloseVoiceCallActivityEvent event) {
		// Goes through the same route as the back key, so a connected call may move to the
		// floating window instead of ending.
		if (event.shouldClose) {
			onBackPressed();
		}
	}

	private void onCallStateChanged(CallState callState, final CallError error) {
		switch (callState) {
		case CONNECTED: // 双方已经建立连接
			// Stops later timer redials; set on the event thread.
			connected = true;
			break;

		case ACCEPTED: // 电话接通成功
			// The call becomes live: the panels switch to in-call, the speaker is turned off, the
			// timer and ringing stop, and the chronometer starts. Setting NORMAL here is what
			// later lets onDestroy hand the call to the floating window.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					LogUtils.debug("sss", "voice call, onCallStateChanged...ACCEPTED");
					setBottomView(2);
					closeSpeakerOn();
					stopTimer();
					stopCallSounds();
					callTimer.start();
					callingState = CallingState.NORMAL;
				}
			});
			break;
		case DISCONNECTED: // 电话断了
			// Busy: the message is shown, and the screen closes one second later through the
			// handler so the user can read it.
			if (error == CallError.ERROR_BUSY) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						stateText.setVisibility(View.VISIBLE);
						stateText.setText(getResources().getString(
								R.string.The_other_is_on_the_phone));
						callTimer.stop();
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								finish();
							}
						}, 1000);
					}
				});

			} else if (error == CallError.ERROR_UNAVAILABLE) {
				// Unavailable does not close the screen; the timer may redial at tick 45 or give
				// up at tick 61.
				peerUnavailable = true;
			} else {
				// Any other disconnect error closes the screen at once.
				runOnUiThread(new Runnable() {
					public void run() {
						callTimer.stop();
						finish();
					}
				});
			}
			// 对方无应答或通话断了
			break;
		case NETWORK_UNSTABLE:
			runOnUiThread(new Runnable() {
				public void run() {
					networkStatusText.setVisibility(View.VISIBLE);
					// ERROR_NO_DATA writes the message and then finishes straight away; any other
					// unstable report only shows the warning.
					if (error == CallError.ERROR_NO_DATA) {
						networkStatusText.setVisibility(View.VISIBLE);
						networkStatusText
								.setText(R.string.no_call_data);
						finish();
					} else {
						networkStatusText.setVisibility(View.VISIBLE);
						networkStatusText.setText(R.string.network_unstable);
					}
				}
			});
			break;
		case NETWORK_NORMAL:
			runOnUiThread(new Runnable() {
				public void run() {
					networkStatusText.setVisibility(View.INVISIBLE);
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Stopping the service ends the call's background side; several failure paths call this before
	 * or instead of finish.
	 */
	private void stopVoiceCallService() {
		Intent voiceCallIntent = new Intent(this, VoiceCallService.class);
		stopService(voiceCallIntent);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Callers also pass synthetic arrays here when the permission is already granted. A
		// READ_EXTERNAL_STORAGE entry returns right away, so any entries after it are not
		// examined.
		for (int i = 0; i < permissions.length; i++) {
			String permission = permissions[i];
			if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(this, "请在设置中开启存储权限", Toast.LENGTH_SHORT).show();
				}
				return;
			}
			if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(this, "请在设置中开启录音权限", Toast.LENGTH_SHORT).show();
					// A denied microphone closes the screen only for outgoing calls; an incoming
					// call stays on screen.
					if (!VoiceCallActivity.isComingCall) {
						finish();
					}
				} else {
					if (requestCode == REQUEST_PERMISSION_AUDIO) {
						if (VoiceCallActivity.isComingCall) {// 接听来电
							try {
								stateText.setText("正在接听...");
								answerButton.setEnabled(false);
								stopCallSounds();
								EMClient.getInstance().callManager()
										.answerCall();// 接听电话
								// Set only after answerCall returns; a missing active call is only
								// logged, while any other failure stops the service and closes the
								// screen.
								VoiceCallActivity.callAnswered = true;
							} catch (EMNoActiveCallException e) {
								e.printStackTrace();
							} catch (Exception e) {
								// 接听失败
								stopVoiceCallService();
								finish();
							}
						} else { // 拨打电话
							try {
								JSONObject jsonObject = new JSONObject();
								try {
									// The call's extension JSON tells the peer the order type:
									// mode 2 with didi_order_no when an order number exists,
									// otherwise mode 1 with free_order_no.
									if (StringUtils.isNotEmpty(orderNo)) {
										jsonObject.put("mode", 2);// 2 滴滴订单通话
										jsonObject.put("didi_order_no", orderNo);
									} else {
										jsonObject.put("mode", 1);// 1 免费订单通话
										jsonObject.put("free_order_no",
												freeOrderNo);
									}
								} catch (Exception e) {
									e.printStackTrace();
									return;
								}

								// 拨打电话
								EMClient.getInstance().callManager()
										.makeVoiceCall(username,
												jsonObject.toString());


							} catch (EMServiceNotReadyException e) {
								e.printStackTrace();
								// 呼叫电话失败
								final String tipMessage = getResources()
										.getString(
												R.string.Is_not_yet_connected_to_the_server);
								runOnUiThread(new Runnable() {
									public void run() {
										stopVoiceCallService();
										Toast.makeText(VoiceCallActivity.this,
												tipMessage, Toast.LENGTH_SHORT)
												.show();
									}

								});
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Request code for the microphone request; onRequestPermissionsResult acts on a grant only
	 * when this code matches.
	 */
	private static final int REQUEST_PERMISSION_AUDIO = 259;

	@Override
	public void onSensorChanged(SensorEvent event) {

		float value = event.values[0];

		// Readings at or above a quarter of the sensor's maximum range count as far. With a
		// maximum of 5, the threshold is 1.25: a reading of 0 acquires the proximity lock, and 5
		// releases it.
		if (value >= proximitySensor.getMaximumRange() / 4) {

			proximityState = 1;
			darkScreen();

		} else {

			proximityState = 2;
			lightSceen();

		}

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * lightsceen
	 * 
	 */
	public void lightSceen() {

		// The lock is of type PROXIMITY_SCREEN_OFF_WAKE_LOCK. While it is held, the system turns
		// the display off whenever the proximity sensor reads near, such as when the phone is at
		// the user's ear.
		if (proximityWakeLock == null) {
			PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

			proximityWakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
					"tag");
		}

		// Checked so the lock is held only once and a single release in darkScreen frees it.
		if (!proximityWakeLock.isHeld()) {
			proximityWakeLock.acquire();
		}

	}

	/**
	 * darkscreen
	 * 
	 */
	public void darkScreen() {

		// 释放lightSceen中获取的同一个锁
		if (proximityWakeLock != null && proximityWakeLock.isHeld()) {
			proximityWakeLock.release();
		}
	}

	/**
	 * Closes the call's order through OrderBillingManager: a didi order's number with type 1, or
	 * otherwise a free order number with type 2. It does nothing when neither number is set, and
	 * the hang-up button calls it before the call is ended.
	 */
	void closeDiDiOrderIfNeed() {
		if (didiOrder != null && StringUtils.isNotEmpty(orderNo)) {
			OrderBillingManager.getInstance().closeOrder(this, orderNo, 1, 1);
		} else if (StringUtils.isNotEmpty(freeOrderNo)) {
			OrderBillingManager.getInstance().closeOrder(this, freeOrderNo, 2, 1);
		}
	}
}
