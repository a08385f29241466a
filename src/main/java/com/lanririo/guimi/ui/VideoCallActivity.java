/*
 * Runs one video call screen. It reads the peer's username and optional order data from the
 * launching Intent, starts VideoCallService with the same data, and then either places the call
 * (outgoing) or waits for the user to answer (incoming). Call-state changes arrive as
 * VideoCallStatusEvent posts on the EventBus, and onCallStateChanged turns them into layout
 * changes, chronometer updates or finishing the activity. For outgoing calls, a one-second Timer
 * re-dials an offline peer at fixed ticks and closes the screen after 60 ticks. Static flags are
 * reset in onCreate and read in onDestroy to decide whether a floating-window event is posted once
 * the screen closes.
 */
package com.lanririo.guimi.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.hyphenate.chat.EMCallStateChangeListener.CallError;
import com.hyphenate.chat.EMCallStateChangeListener.CallState;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMVideoCallHelper;
import com.hyphenate.exceptions.EMNoActiveCallException;
import com.hyphenate.exceptions.EMServiceNotReadyException;
import com.hyphenate.media.EMCallSurfaceView;
import com.hyphenate.util.NetUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.superrtc.sdk.VideoView;
import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.dao.UserDao;
import com.lanririo.guimi.event.CloseVideoCallActivityEvent;
import com.lanririo.guimi.event.KwDownFinishEvent;
import com.lanririo.guimi.event.KwTrackerEvent;
import com.lanririo.guimi.event.VideoCallFloatWindowEvent;
import com.lanririo.guimi.event.VideoCallStatusEvent;
import com.lanririo.guimi.event.VideoServiceSynEvent;
import com.lanririo.guimi.globalmsg.FloatWindowUtil;
import com.lanririo.guimi.huanxin.HXHelper;
import com.lanririo.guimi.processor.impl.UserProcessor;
import com.lanririo.guimi.service.VideoCallService;
import com.lanririo.guimi.task.UserLoader;
import com.lanririo.guimi.ui.widget.ComDialog;
import com.lanririo.guimi.ui.widget.VideoBeautyView;
import com.lanririo.guimi.ui.widget.XAADraweeView;
import com.lanririo.guimi.util.DeviceUtils;
import com.lanririo.guimi.util.FrescoUtils;
import com.lanririo.guimi.util.KWUtil;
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
import org.json.JSONObject;

/**
 * 视频通话界面
 */
public class VideoCallActivity extends VideoActivity implements View.OnClickListener {
	private EMCallSurfaceView localSurface, oppositeSurface;
	/**
	 * 0 while the local preview is the small overlay above the full-screen remote view. 1 after
	 * switchLayout has moved rendering to the large local and small remote surfaces.
	 */
	private int switchViewIndex = 0;
	private EMCallSurfaceView largeLocalSurface, smallOppositeSurface;
	private RelativeLayout swicthRootLaout;
	/**
	 * Wall-clock millis of the last swap. It is also set in onCreate, so no swap is accepted
	 * during the first 4 seconds of the screen.
	 */
	private long lastSwicthTime;
	/**
	 * Stream id passed to soundPool.stop when the call is accepted.
	 */
	private int incoming_call_id;
	private TextView tv_call_state;
	private TextView tv_nick;
	private Chronometer chronometer;
	/**
	 * When true, hang-up and onDestroy stop the helper's video recording before anything else.
	 */
	boolean isRecording = false;
	private TextView tv_network_status;
	private Userinfo user;
	/**
	 * Becomes true once the call is ACCEPTED and the chronometer starts. hideView does nothing
	 * until then.
	 */
	private boolean isStartTimer;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Ticks since the retry timer was scheduled. With the 1000 ms period it counts seconds, and it
	 * is incremented on the Timer thread.
	 */
	private int timerCount;
	/**
	 * Peer username taken from the launching Intent. It is used for the first dial, for every
	 * re-dial and for looking up the peer's profile.
	 */
	public static String sendCallName;
	private RelativeLayout layoutSenderWating;
	private RelativeLayout layoutRecieverWating;
	private RelativeLayout callSuccessLayout;
	private ImageView img_hangup;
	private ImageView img_refuse;
	private ImageView img_recieve;
	private ImageView img_refuse_handup;
	private ImageView img_swich_call;
	private XAADraweeView swingImg;
	private XAADraweeView vipImg;
	private XAADraweeView headerImg;
	private ImageView img_dao;
	private RelativeLayout root_layout, rel_user_info;
	private String callStateStr;
	private RelativeLayout callBottomLayout;
	/**
	 * Set one second after ACCEPTED, when the in-call controls are shown. It is one of the gates
	 * in hideView.
	 */
	private boolean isShowBottomLayout;
	/**
	 * Static flags: onCreate resets isCallActiveHangUp, isAnswered and isVideoCallDestroyed.
	 * onDestroy clears isGoVoiceCall and, in one branch, isActiveCalled.
	 */
	public static boolean isCallActiveHangUp = false;
	public static boolean isGoVoiceCall=false;
	public static boolean isVideoCallDestroyed = false;
	public static boolean isAnswered = false;
	public static boolean isActiveCalled =false;
	public static boolean currentActivityDestroy =false;
	/**
	 * Set when a DISCONNECTED event carries ERROR_UNAVAILABLE. The timer clears it when it enters
	 * its retry branch.
	 */
	private boolean isRetryCall = false;
	/**
	 * Set on CONNECTED. Once true, the timer places no further re-dial.
	 */
	private boolean isRetryCallSuccess = false;
	/**
	 * True after at least one re-dial, so the 60-second timeout also ends that call before
	 * finishing.
	 */
	private boolean hasRetriedCall = false;
	/**
	 * Last CallError received from a status event. The retry timer logs it.
	 */
	private CallError error;
	private VideoBeautyView specialEffectLayout;
	private ImageView iv_video_special_effect;
	/**
	 * True while the beauty panel replaces the in-call controls. hideView then toggles that panel
	 * instead of the controls.
	 */
	private boolean isShowSpecial = false;
	/**
	 * Fetched from the call manager after the surfaces are bound. Here it is only used to stop
	 * video recording.
	 */
	EMVideoCallHelper callHelper;

	/**
	 * Created with the activity on the main thread, so its delayed runs (the busy-line finish)
	 * execute on the UI thread.
	 */
	private Handler handler = new Handler();

	/**
	 * Builds an outgoing-call Intent. The callee username is derived from the order's getAiai_num
	 * through HXHelper, and the order travels as a Serializable extra that onCreate reads back to
	 * run in order mode.
	 */
	public static Intent buildDiDiDriverIntent(Context context,DiDiOrder diDiOrder) {
		Intent intent = new Intent(context,VideoCallActivity.class);
		intent.putExtra("isComingCall",false);
		intent.putExtra("username",HXHelper.getHxUserName(diDiOrder.getAiai_num()));
		intent.putExtra("order", diDiOrder);
		return intent;
	}

	/**
	 * Builds an incoming-call Intent for an order. If the order carries an order number, onCreate
	 * answers automatically about 510 ms after setup.
	 */
	public static Intent buildDiDiPassengerIntent(Context context,DiDiOrder diDiOrder,String username) {
		Intent intent = new Intent(context,VideoCallActivity.class);
		intent.putExtra("isComingCall",true);
		intent.putExtra("username",username);
		intent.putExtra("order", diDiOrder);
		return intent;
	}

	/**
	 * Prepares the Timer and its task but does not schedule them; onCreate schedules them for
	 * outgoing calls only. An existing timer or task is reused and only the count is reset. The
	 * task runs on the Timer's background thread, which is why every UI change inside it goes
	 * through runOnUiThread.
	 */
	private void iniTimer(){
		timerCount=0;
		if(timer==null){
			timer=new Timer();
		}
		if(timerTask==null){
			timerTask = new TimerTask() {
				@Override
				public void run() {
					timerCount++;
					// 对方不在线时在第15、30、45秒重新拨打
					if(timerCount == 15 || timerCount == 30 || timerCount == 45 && isRetryCall){
						isRetryCall = false;
						try {
							Log.d("CXL", "无法与对方建立连接===" + String.valueOf(error));
							// A re-dial happens only while the state is still OFFLINE, the call is
							// outgoing, and no CONNECTED state has been seen.
							if(callingState == CallingState.OFFLINE && !isComingCall && !isRetryCallSuccess){
								EMClient.getInstance().callManager().makeVideoCall(sendCallName);
								hasRetriedCall = true;
								Log.i("reCall", "对方不在线 重复拨打");
							}
						} catch (EMServiceNotReadyException e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									String string = getResources().getString(R.string.Is_not_yet_connected_to_the_server);
									Toast.makeText(VideoCallActivity.this, string, Toast.LENGTH_SHORT).show();
									stopVideoCallService();
								}
							});
						}
					}
					// This check is posted on every tick after 60 (61, 62, …). The ticks stop once
					// onDestroy runs stopTimer and cancels the task.
					if(timerCount > 60){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// 超过60秒仍未接通，关闭通话界面
								if(callingState == CallingState.OFFLINE && !isComingCall){
									// endCall runs only after a re-dial. If there is no active
									// call, the EMNoActiveCallException is caught and finishing
									// still proceeds.
									if(hasRetriedCall){
										try {
											EMClient.getInstance().callManager().endCall();
										} catch (EMNoActiveCallException e) {
											e.printStackTrace();
										}
									}
									finish();
									stopVideoCallService();
								}
							}
						});
					}
				}
			};
		}
	}
	
	/**
	 * Requests camera and microphone access through the inherited requestAccess. The callback is
	 * empty, so onCreate continues whatever the user decides.
	 */
	void getPermission(){
		requestAccess(new String[] { Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO}, new PermissionCallback() {

			@Override
			public void doAfterGetPermission() {
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored instance is closed at once instead of rebuilding call state from the bundle.
		if (savedInstanceState != null) {
			finish();
			return;
		}
		getPermission();
		KWUtil.init();
		currentActivityDestroy = true;
		setContentView(R.layout.em_activity_video_call);
		Tools.setImmersiveStatusBar(this);
		lastSwicthTime = System.currentTimeMillis();
		// Registered before the service is started, so the status, close and download events reach
		// this activity's handlers from here on. onDestroy unregisters.
		EventBus.getDefault().register(this);
		iniTimer();
		HXHelper.isVideoCalling = true;
		// The state starts as CANCED. Only ACCEPTED moves it to NORMAL, which is the value that
		// hideView, exitVidewCallActivity and onDestroy check for.
		callingState = CallingState.CANCED;
		isCallActiveHangUp=false;
		isAnswered=false;
		isVideoCallDestroyed=false;
		isShowBottomLayout = false;
		// Keeps the screen on, shows the activity over the lock screen and wakes the display, so a
		// call is visible on a locked device.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		root_layout = (RelativeLayout) findViewById(R.id.root_layout);
		rel_user_info = (RelativeLayout) findViewById(R.id.avc_user_info_layout);
		callBottomLayout = (RelativeLayout) findViewById(R.id.avc_background);
		img_dao = (ImageView) findViewById(R.id.acv_scale_btn);
		
		layoutSenderWating = (RelativeLayout) findViewById(R.id.avc_layout_sender_wating);
		layoutRecieverWating = (RelativeLayout) findViewById(R.id.avc_reciever_wating_layout);
		callSuccessLayout= (RelativeLayout) findViewById(R.id.avc_call_success_layout);
		img_hangup = (ImageView) findViewById(R.id.btn_hangup_call);
		img_refuse = (ImageView) findViewById(R.id.btn_refuse_call);
		img_recieve = (ImageView) findViewById(R.id.btn_answer_call);
		img_refuse_handup = (ImageView) findViewById(R.id.img_refuse_handup);
		img_swich_call = (ImageView) findViewById(R.id.video_change);
		tv_call_state = (TextView) findViewById(R.id.tv_call_state);
		tv_nick = (TextView) findViewById(R.id.tv_nick);
		chronometer = (Chronometer) findViewById(R.id.chronometer);
		tv_network_status = (TextView) findViewById(R.id.tv_network_status);
		tv_network_status.setVisibility(View.GONE);

		swingImg = (XAADraweeView) findViewById(R.id.swing_card);
		swingImg.setHierarchy(FrescoUtils.buildContextHierarchy(this));

		//加上vip的角标
		vipImg = (XAADraweeView) findViewById(R.id.avc_vip_img);
		vipImg.setHierarchy(FrescoUtils.buildDipRadiusHierarchy(this, 0));

		//加上背景图片
		headerImg = (XAADraweeView) findViewById(R.id.avc_header_bg_image);
		headerImg.setHierarchy(FrescoUtils.buildDipRadiusHierarchy(this, 0));
		// The blurred header background is sized to the full screen's pixel dimensions from
		// Tools.getScreenSize.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerImg.getLayoutParams();
		layoutParams.width = Tools.getScreenSize(this).x;
		layoutParams.height = Tools.getScreenSize(this).y;
		headerImg.setLayoutParams(layoutParams);
		
		root_layout.setOnClickListener(this);
		img_refuse.setOnClickListener(this);
		img_recieve.setOnClickListener(this);
		img_refuse_handup.setOnClickListener(this);
		img_swich_call.setOnClickListener(this);
		img_hangup.setOnClickListener(this);
		img_dao.setOnClickListener(this);

		callMsgId = UUID.randomUUID().toString();
		
		isComingCall = getIntent().getBooleanExtra("isComingCall",false);
		sendCallName = getIntent().getStringExtra("username");

		// Optional free-order data. It is forwarded to the service only when free_order_no is
		// non-empty.
		freeOrderNo = getIntent().getStringExtra("free_order_no");
		needPay = getIntent().getBooleanExtra("need_pay",false);
		diDiOrder = (DiDiOrder) getIntent().getSerializableExtra("order");

		if(diDiOrder != null){
			LogUtils.debug("sss","hx call this is a didi call");
			diDiOrderNo = diDiOrder.getOrder_no();
		}

		// Starts with an empty Userinfo so the view bindings can run before the profile is known.
		// A cached user replaces it, and 500 ms later a VideoServiceSynEvent with VIP level and
		// gender is posted. Otherwise SearchResponseHandler fills this same object when the
		// request returns.
		user = new Userinfo();
		if (UserLoader.getInstance().hasUser(HXHelper.getAiaiNum(sendCallName))){
			user = UserLoader.getInstance().getUser(HXHelper.getAiaiNum(sendCallName));
			getWindow().getDecorView().postDelayed(new Runnable() {
				@Override
				public void run() {
					EventBus.getDefault().post(new VideoServiceSynEvent(user.getIsVip(), user.getGender()));
				}
			}, 500L);
			updateView();
		}else{
			UserProcessor processor = new UserProcessor(this);
			processor.getUserInfo(new SearchResponseHandler(), AccountHandler.getInstance().getAccessToken(), HXHelper.getAiaiNum(sendCallName));
		}
		if (user.getUser_type() != 0 && user.getUser_type() != 10){
			updateView();
		}else{
			updateView();
		}
		
		// The local preview is layered above the remote SurfaceView through the media-overlay and
		// on-top z-order flags.
		localSurface = (EMCallSurfaceView) findViewById(R.id.local_surface);
		localSurface.setZOrderMediaOverlay(true);
		localSurface.setZOrderOnTop(true);
		localSurface.setOnClickListener(this);
		oppositeSurface = (EMCallSurfaceView) findViewById(R.id.opposite_surface);
		oppositeSurface.setScaleMode(VideoView.EMCallViewScaleMode.EMCallViewScaleModeAspectFill);

		final Intent mIntent = new Intent(this, VideoCallService.class);
		mIntent.putExtra("username",sendCallName);
		mIntent.putExtra("isComingCall",isComingCall);
		if(StringUtils.isNotEmpty(freeOrderNo)){
			mIntent.putExtra("free_order_no",freeOrderNo);
			mIntent.putExtra("need_pay",needPay);
		}
		if(diDiOrder != null){
			mIntent.putExtra("didi_order",diDiOrder);
		}
		startService(mIntent);
		//主动拨打的时候才开始计时
		if (!isComingCall){
			if(timer!=null&&timerTask!=null){
				timer.schedule(timerTask, 0, 1000);
			}
			setBottomView(0);
			// Surface binding and dialing are posted 500 ms later on the UI thread, after the
			// service has been started.
			getWindow().getDecorView().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(localSurface!=null&&oppositeSurface!=null){
						EMClient.getInstance().callManager().setSurfaceView(localSurface,oppositeSurface);
					}
					callHelper=EMClient.getInstance().callManager().getVideoCallHelper();
					try {
						// Builds the call extension JSON. With an order number such as "A1" it is
						// {"mode":2,"didi_order_no":"A1"}. Otherwise mode is 1, and because
						// org.json's put with a null value removes the key, a missing free order
						// gives just {"mode":1}.
						JSONObject ExtObj = new JSONObject();
						try {
							if(StringUtils.isNotEmpty(diDiOrderNo)){
								ExtObj.put("mode",2);
								ExtObj.put("didi_order_no", diDiOrderNo);
							} else {
								ExtObj.put("mode",1);
								ExtObj.put("free_order_no", freeOrderNo);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// A JSON failure returns from the runnable, so no call is placed.
							return;
						}
						EMClient.getInstance().callManager().makeVideoCall(sendCallName, ExtObj.toString());
						playMakeCallSoundsMediaPlayer();
					}catch (EMServiceNotReadyException e) {
						e.printStackTrace();
						stopVideoCallService();
						finish();
					}
				}
			}, 500);
			
			 // hide
			chronometer.setVisibility(View.GONE);

		} else {
			// The call may already have ended between the notification and this screen opening, so
			// an idle or disconnected state closes the screen.
			if (EMClient.getInstance().callManager().getCallState() == CallState.IDLE //如果这时候刚好挂断 那么直接finish
					|| EMClient.getInstance().callManager().getCallState() == CallState.DISCONNECTED) {
				finish();
				return;
			}
			// 手机来电铃声响起

			localSurface.setVisibility(View.INVISIBLE);
			
			RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			setBottomView(1);

			playMakeCallSoundsMediaPlayer();
			
			// For incoming calls, surfaces are only bound here. callHelper is set only when both
			// surfaces exist.
			getWindow().getDecorView().postDelayed(new Runnable() {

				@Override
				public void run() {
					if(localSurface!=null&&oppositeSurface!=null){
						EMClient.getInstance().callManager().setSurfaceView(localSurface,oppositeSurface);
						callHelper=EMClient.getInstance().callManager().getVideoCallHelper();
					}
				}
			}, 500);

			//滴滴订单的来电，进入该页面就直接尝试接通视频通话
			if(StringUtils.isNotEmpty(diDiOrderNo) && isComingCall){
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						doOnAcceptCalling();
					}
				},510);
			}
		}
		// The swap surfaces and the beauty panel are set up for both call directions.
		initSwichtLayout();
		initSpecialEffect();
		
		// Order calls override the waiting text set by setBottomView with a connecting message.
		if(StringUtils.isNotEmpty(diDiOrderNo)){
			tv_call_state.setText(getString(R.string.is_connecting));
		}
	}

	/**
	 * Swaps which surface pair the call manager renders into. Index 0 to 1 shows the overlay with
	 * a large local and small remote view, and 1 to 0 restores the default pair. For example, a
	 * tap 3.9 s after the last swap is ignored, while one at 4.0 s swaps and restarts the window.
	 */
	void switchLayout() {
		// 防止无休止的切换 所以做了个四秒的间隔
		if (System.currentTimeMillis() - lastSwicthTime < 4000) {
			return;
		}
		switch (switchViewIndex) {
		case 0:
			swicthRootLaout.setVisibility(View.VISIBLE);
			oppositeSurface.setVisibility(View.GONE);
			smallOppositeSurface.setVisibility(View.VISIBLE);
			EMClient.getInstance().callManager().setSurfaceView(largeLocalSurface, smallOppositeSurface);
			switchViewIndex = 1;
			break;
		case 1:
			swicthRootLaout.setVisibility(View.GONE);
			smallOppositeSurface.setVisibility(View.GONE);
			oppositeSurface.setVisibility(View.VISIBLE);
			EMClient.getInstance().callManager().setSurfaceView(localSurface, oppositeSurface);
			switchViewIndex = 0;
			break;
		}
		lastSwicthTime = System.currentTimeMillis();
	}

	/**
	 * The small remote surface is drawn above the large local one. Tapping the overlay root
	 * toggles the controls, and tapping the small surface swaps back.
	 */
	void initSwichtLayout() {
		largeLocalSurface = (EMCallSurfaceView) findViewById(R.id.large_local_surface);
		largeLocalSurface.setScaleMode(VideoView.EMCallViewScaleMode.EMCallViewScaleModeAspectFill);
		smallOppositeSurface = (EMCallSurfaceView) findViewById(R.id.small_opposite_surface);
		smallOppositeSurface.setZOrderMediaOverlay(true);
		smallOppositeSurface.setZOrderOnTop(true);
		swicthRootLaout = (RelativeLayout) findViewById(R.id.swicth_root_laout);
		swicthRootLaout.setOnClickListener(this);
		smallOppositeSurface.setOnClickListener(this);
		smallOppositeSurface.setScaleMode(VideoView.EMCallViewScaleMode.EMCallViewScaleModeAspectFill);
	}

	/**
	 * Wires the beauty panel to the effect tracker held statically by VideoCallService. The same
	 * wiring is repeated when onKwDownFinishEvent arrives.
	 */
	void initSpecialEffect(){
		iv_video_special_effect = (ImageView) findViewById(R.id.video_beauty);
		specialEffectLayout = (VideoBeautyView) findViewById(R.id.eavc_special_effect_layout);
		iv_video_special_effect.setOnClickListener(this);
		specialEffectLayout.backBtn.setOnClickListener(this);
		VideoCallService.initSpecialEffect();
		specialEffectLayout.setOnEventListener(VideoCallService.kwTrackerWrapper.initUIEventListener(null));
	}
	
	/**
	 * Type 0 is the outgoing waiting view, 1 the incoming waiting view, and 2 the in-call view;
	 * any other value changes nothing. An exception stops the switch part-way and is ignored.
	 */
	private void setBottomView(int type){
		
		try {
			switch (type) {
			case 0:
				layoutSenderWating.setVisibility(View.VISIBLE);
				layoutRecieverWating.setVisibility(View.GONE);
				callSuccessLayout.setVisibility(View.GONE);
				callStateStr = "正在等待对方接收邀请...";
				tv_call_state.setText(callStateStr);
				chronometer.setVisibility(View.GONE);
				img_dao.setVisibility(View.GONE);
				break;
			case 1:
				layoutSenderWating.setVisibility(View.GONE);
				// For an order call the answer and refuse row keeps its space but is invisible,
				// because such calls are answered automatically.
				if(diDiOrder != null){
					layoutRecieverWating.setVisibility(View.INVISIBLE);
				}else{
					layoutRecieverWating.setVisibility(View.VISIBLE);
				}
				callSuccessLayout.setVisibility(View.GONE);
				callStateStr = "邀请你视频通话";
				tv_call_state.setText(callStateStr);
				chronometer.setVisibility(View.GONE);
				img_dao.setVisibility(View.GONE);
				break;
			case 2:
				// Clears the background, hides the waiting UI and peer info, and shows the
				// controls, chronometer and both surfaces (the local one was INVISIBLE for
				// incoming calls).
				callBottomLayout.setBackgroundResource(0);
				layoutSenderWating.setVisibility(View.GONE);
				layoutRecieverWating.setVisibility(View.GONE);
				headerImg.setVisibility(View.GONE);
				rel_user_info.setVisibility(View.GONE);
				tv_call_state.setVisibility(View.INVISIBLE);
				callSuccessLayout.setVisibility(View.VISIBLE);
				chronometer.setVisibility(View.VISIBLE);
				img_dao.setVisibility(View.VISIBLE);
				oppositeSurface.setVisibility(View.VISIBLE);
				localSurface.setVisibility(View.VISIBLE);
				break;
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Uses the first entry of the comma-separated picture list. For "a.jpg,b.jpg", the compressed
	 * URL for "a.jpg/s" feeds both the 60 dp avatar and the screen-sized background. The name line
	 * is set even when there are no pictures.
	 */
	private void updateView() {
		String picList = user.getPicList();
		if (StringUtils.isNotEmpty(picList)) {
			String header = picList.split(",")[0];
			ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(getSmallHeader(header))).setResizeOptions(new ResizeOptions(Tools.dip2px(this, 60), Tools.dip2px(this, 60))).setAutoRotateEnabled(true).build();
			AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setOldController(swingImg.getController()).setImageRequest(request).build();
			swingImg.setController(controller);

			//加上vip的角标
			vipImg.setVisibility(Userinfo.isVipOrAngel(user.getIsVip()) ? View.VISIBLE : View.GONE);
			ImageRequest vipReq = ImageRequestBuilder.newBuilderWithResourceId(Userinfo.getSignResource(user.getIsVip())).build();
			AbstractDraweeController vipController = Fresco.newDraweeControllerBuilder().setImageRequest(vipReq).setOldController(vipImg.getController()).build();
			vipImg.setController(vipController);

			//加上背景图片
			ImageRequest wholeSizeReq = ImageRequestBuilder.newBuilderWithSource(Uri.parse(getSmallHeader(header))).setResizeOptions(new ResizeOptions(Tools.getScreenSize(this).x, Tools.getScreenSize(this).y)).setAutoRotateEnabled(true).build();
			AbstractDraweeController headerController = Fresco.newDraweeControllerBuilder().setOldController(headerImg.getController()).setImageRequest(wholeSizeReq).build();
			headerImg.setController(headerController);

		}
		tv_nick.setText(NicknameRemarkManager.getInstance().getRemarkName(user.getAiaiNum(), user.getNickName()));
	}

	/**
	 * The "/s" suffix selects the compressed header image on the server.
	 */
	private String getSmallHeader(String header) {//压缩头像
		return ParamsUtils.getImageUrl(header + "/s");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.root_layout:
			hideView();
			break;
		case R.id.acv_scale_btn:
			onBackPressed();
			break;
		case R.id.local_surface:
			switchLayout();
			break;
		case R.id.img_refuse_handup:
			stopTimer();
			stopCallSounds();
			chronometer.stop();
			// isCallActiveHangUp stops onDestroy from posting the floating-window event, even
			// though isGoVoiceCall is also set.
			isCallActiveHangUp=true;
			isGoVoiceCall=true;
			MainActivity.isToVoiceCallActivity=true;
			tv_call_state.setText(getResources().getString(R.string.hanging_up));
			// 保存录像
			if (isRecording == true) {
				callHelper.stopVideoRecord();
			}
			try {
				// hangup videocall
				EMClient.getInstance().callManager().endCall();
			} catch (Exception e) {
				e.printStackTrace();
				stopVideoCallService();
				finish();
			}
			break;
		case R.id.swicth_root_laout:
			hideView();
			break;
			//弹出美颜布局
		case R.id.video_beauty:
			isShowSpecial = true;
			callSuccessLayout.setVisibility(View.GONE);
			specialEffectLayout.setVisibility(View.VISIBLE);
			break;
			//关闭美颜布局
		case R.id.vvb_back_btn:
			isShowSpecial = false;
			callSuccessLayout.setVisibility(View.VISIBLE);
			specialEffectLayout.setVisibility(View.GONE);
			break;
		case R.id.small_opposite_surface:
			switchLayout();
			break;
		case R.id.btn_hangup_call:// hangup btn 挂断

			// The order is closed through OrderBillingManager before endCall is sent.
			closeDiDiOrderIfNeed();//先关单  后挂电话

			stopTimer();
			stopCallSounds();
			chronometer.stop();
			isCallActiveHangUp=true;
			isGoVoiceCall=true;
			MainActivity.isToVoiceCallActivity=true;
			tv_call_state.setText(getResources().getString(R.string.hanging_up));
			// 保存录像
			if (isRecording == true) {
				callHelper.stopVideoRecord();
			}

			try {
				// hangup videocall
				EMClient.getInstance().callManager().endCall();
			} catch (Exception e) {
				e.printStackTrace();
				stopVideoCallService();
				finish();
			}
			break;
			// 拒绝
		case R.id.btn_refuse_call:
			stopTimer();
			// Marked refused before rejecting, so callingState is no longer NORMAL and leaving or
			// destroying will not keep the call in a floating window.
			callingState = CallingState.REFUESD;
			stopCallSounds();
			try {
				EMClient.getInstance().callManager().rejectCall();
			} catch (Exception e) {
				e.printStackTrace();
				stopVideoCallService();
				finish();
			}

			break;
		case R.id.btn_answer_call:// 接听  接受视频请求接听
			doOnAcceptCalling();
			break;
			// 切换摄像头
		case R.id.video_change:
			try {
				// onClick already runs on the UI thread, so runOnUiThread executes switchCamera
				// immediately.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						EMClient.getInstance().callManager().switchCamera();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Acts only for incoming calls. The in-call layout is shown first. A missing data connection
	 * throws into the same catch that stops the service and finishes, and isAnswered is set only
	 * after answerCall returns.
	 */
	void doOnAcceptCalling(){
		stopTimer();
		stopCallSounds();
		if(isComingCall){
			// 接听视频通话
			try {
				tv_call_state.setText(R.string.chattin_on);
				
				setBottomView(2);
				
				if (!NetUtils.hasDataConnection(this)){
					throw new Exception();
				}
				EMClient.getInstance().callManager().answerCall();
				isAnswered = true;
			} catch (Exception e) {
				e.printStackTrace();
				stopVideoCallService();
				finish();
			}
		}
	}
	void hideView(){
		// Toggling is allowed only on a live call: ACCEPTED seen, its one-second delay elapsed,
		// and the state NORMAL. The scale button and chronometer follow whichever panel is
		// toggled.
		if (isStartTimer && isShowBottomLayout && callingState == CallingState.NORMAL) {
			if (!isShowSpecial) {
				if (callSuccessLayout.getVisibility() == View.VISIBLE) {
					img_dao.setVisibility(View.GONE);
					chronometer.setVisibility(View.GONE);
					callSuccessLayout.setVisibility(View.GONE);
				} else {
					img_dao.setVisibility(View.VISIBLE);
					chronometer.setVisibility(View.VISIBLE);
					callSuccessLayout.setVisibility(View.VISIBLE);
				}
			} else {
				if (specialEffectLayout.getVisibility() == View.VISIBLE) {
					img_dao.setVisibility(View.GONE);
					chronometer.setVisibility(View.GONE);
					specialEffectLayout.setVisibility(View.GONE);
				} else {
					img_dao.setVisibility(View.VISIBLE);
					chronometer.setVisibility(View.VISIBLE);
					specialEffectLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	@Override
	public void onBackPressed() {
		// Without overlay permission, the call cannot continue in a floating window, so a dialog
		// offers to hang up (cancel performs the hang-up click) or to open the permission
		// settings.
		if(!FloatWindowUtil.hasPermission(this)){
			final ComDialog dialog = new ComDialog(VideoCallActivity.this,"",getString(R.string.wl_exit_videocall_when_no_floatwindow_permission),0,getString(R.string.cancel),getString(R.string.settings),true);
			dialog.setOnCommonDialogClickListener(new ComDialog.OnCommonDialogClickListener() {
				@Override
				public void onCancelClick() {
					img_refuse_handup.performClick();//退出通话
				}

				@Override
				public void onConfirmClick() {
					try {
						//跳转到设置界面
						startActivity(DeviceUtils.getFloatWindowPermissionIntent(getApplicationContext()));
					} catch (Exception e) {
						//无法打开设置界面
						ToastUtil.show(VideoCallActivity.this, "请手动打开悬浮窗权限");
					}
					dialog.dismiss();
				}
			});
			dialog.show();
		}else{
			exitVidewCallActivity();
		}
	}
	/**
	 * Before the call is NORMAL, leaving ends it. On a live call, the call keeps running and
	 * isGoVoiceCall is set, so onDestroy posts the floating-window event. The exit uses the scale
	 * animation.
	 */
	private void exitVidewCallActivity(){
		if(callingState != CallingState.NORMAL){
			try {
				EMClient.getInstance().callManager().endCall();
			} catch (EMNoActiveCallException e) {
				e.printStackTrace();
			}
			finish();
		}else{
			isGoVoiceCall =true;
			finish();
			overridePendingTransition(R.anim.fade_in, R.anim.voice_call_scale);
		}
	}

	@Subscribe
	public void handleVideoCallStatusChange(VideoCallStatusEvent event) {
		// Stored before dispatch so the retry timer's log shows the latest error.
		error = event.callError;
		onCallStateChanged(event.callState, event.callError);
	}

	@Subscribe
	public void closeActivity(CloseVideoCallActivityEvent event) {
		// Routed through onBackPressed, so a close request follows the same permission and hang-up
		// logic as the back key.
		if(event.isClose)
			onBackPressed();
	}

	@Subscribe
	public void OnKwTrackerEvent(KwTrackerEvent event) {
		switch (event.type){
		default:
			break;
		}
	}

	/**
	 * EventBus delivers on the posting thread by default, since no threadMode is given, so each UI
	 * change here is wrapped in runOnUiThread.
	 */
	private void onCallStateChanged(final CallState state, final CallError callError) {
		switch (state) {
		case CONNECTED:
			isRetryCallSuccess = true;
			break;

		case ACCEPTED:
			try {
				if (soundPool != null)
					soundPool.stop(incoming_call_id);
			} catch (Exception e) {
			}
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					stopTimer();
					stopCallSounds();
					isStartTimer = true;
					// Setting the base to elapsedRealtime makes the chronometer start at 00:00
					// from the moment of acceptance.
					chronometer.setBase(SystemClock.elapsedRealtime());
					// 开启计时器
					chronometer.start();
					callingState = CallingState.NORMAL;
					getWindow().getDecorView().postDelayed(new Runnable() {
						@Override
						public void run() {
							setBottomView(2);
							isShowBottomLayout = true;
						}
					}, 1000);
				}
			});
			break;
		case DISCONNECTED:
			// Busy shows a message and finishes after 1 s. Unavailable only sets the flag for the
			// timer's tick-45 retry and keeps the screen open. Any other error releases the
			// renderers and finishes.
			if (callError == CallError.ERROR_BUSY) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tv_call_state.setVisibility(View.VISIBLE);
						tv_call_state.setText(getResources().getString(R.string.The_other_is_on_the_phone));
						chronometer.stop();
						handler.postDelayed(new Runnable() {
							public void run() {
								finish();
							}
						}, 1000);
					}
				});
			} else if (callError == CallError.ERROR_UNAVAILABLE) {
				isRetryCall = true;
			} else {
				// On API 19 and below, the renderers are disposed on a separate thread. On newer
				// levels they are disposed on the calling thread.
				if (Build.VERSION.SDK_INT <= 19) {
					new Thread() {
						public void run() {
							super.run();
							stopRender();
						};
					}.start();
				} else {
					stopRender();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						chronometer.stop();
						finish();
					}
				});
			}
			break;
		case NETWORK_UNSTABLE:
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					tv_network_status.setVisibility(View.VISIBLE);
					// ERROR_NO_DATA closes the screen. Any other unstable report only shows a
					// warning, which NETWORK_NORMAL hides again.
					if (callError == CallError.ERROR_NO_DATA) {
						tv_network_status.setVisibility(View.VISIBLE);
						tv_network_status.setText(R.string.no_call_data);
						finish();
					} else {
						tv_network_status.setVisibility(View.VISIBLE);
						tv_network_status.setText(R.string.network_unstable);
					}
				}
			});
			break;
		case NETWORK_NORMAL:
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					tv_network_status.setVisibility(View.INVISIBLE);
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Releases and nulls the inherited player, so repeated calls from hang-up, accept and destroy
	 * do nothing after the first.
	 */
	public void stopCallSounds() {
		if (player != null) {
			if(player.isPlaying()) {
				player.stop();
			}
			player.release();
			player = null;
		}
	}

	/**
	 * Timer.cancel discards pending runs. Nulling both fields makes repeated calls harmless, and
	 * iniTimer would then build fresh ones.
	 */
	public void stopTimer(){
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
		if(timerTask!=null){
			timerTask.cancel();
			timerTask=null;
		}
	}
	private void stopVideoCallService() {
		Intent videoCallServiceIntent = new Intent(this, VideoCallService.class);
		stopService(videoCallServiceIntent);
	}

	@Override
	protected void onDestroy() {
		HXHelper.isVideoCalling = false;
		stopCallSounds();
		stopTimer();
		try {
			if (isRecording == true) {
				callHelper.stopVideoRecord();
				isRecording = false;
			}
			isVideoCallDestroyed = true;
		} catch (Exception e) {
		}

		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if(VideoCallService.isVideoCall){
			if(callingState == CallingState.NORMAL && !isCallActiveHangUp && isGoVoiceCall){
				if(!isActiveCalled){
					Log.i("jjj","vedeoCallActivity销毁时 显示悬浮窗");
					EventBus.getDefault().post(new VideoCallFloatWindowEvent(true));
				}else{
					isActiveCalled = false;
				}
			}
		}
		isGoVoiceCall=false;
		currentActivityDestroy=false;
	}

	// 结束渲染
	void stopRender() {
		try {
			switch (switchViewIndex) {
			case 0:
				if (localSurface != null) {
					localSurface.getRenderer().dispose();
					localSurface = null;
				}
				if (oppositeSurface != null) {
					oppositeSurface.getRenderer().dispose();
					oppositeSurface = null;
				}
				if (largeLocalSurface != null) {
					largeLocalSurface.getRenderer().dispose();
					largeLocalSurface = null;
				}
				if (smallOppositeSurface != null) {
					smallOppositeSurface.getRenderer().dispose();
					smallOppositeSurface = null;
				}
				break;
			case 1:
				if (largeLocalSurface != null) {
					largeLocalSurface.getRenderer().dispose();
					largeLocalSurface = null;
				}
				if (smallOppositeSurface != null) {
					smallOppositeSurface.getRenderer().dispose();
					smallOppositeSurface = null;
				}

				if (localSurface != null) {
					localSurface.getRenderer().dispose();
					localSurface = null;
				}
				if (oppositeSurface != null) {
					oppositeSurface.getRenderer().dispose();
					oppositeSurface = null;
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		// The effect tracker is resumed and paused with the main activity as its context,
		// following this screen's lifecycle.
		super.onResume();
		VideoCallService.kwTrackerWrapper.onResume(MainActivity.getMainActivity());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		VideoCallService.kwTrackerWrapper.onPause(MainActivity.getMainActivity());
	}

	@Subscribe
	public void onKwDownFinishEvent(KwDownFinishEvent event){
		Log.i("GuimiLog","视频页面收到 kw下载完成回调");
		EMClient.getInstance().callManager().setCameraDataProcessor(null);
		VideoCallService.initSpecialEffect();
		VideoCallService.kwTrackerWrapper.onResume(MainActivity.getMainActivity());
		specialEffectLayout.setOnEventListener(VideoCallService.kwTrackerWrapper.initUIEventListener(null));
	}

	/**
	 * On ret 0, parses the result into the same user object, posts the VIP and gender sync,
	 * refreshes the views and sets the VIP badge. Other ret values and parse errors leave the
	 * placeholder user as it was.
	 */
	class SearchResponseHandler extends JsonHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			try {
				if (response.getInt("ret") == 0) {
					UserDao.parseUser(response.getJSONObject("result"), user);
					EventBus.getDefault().post(new VideoServiceSynEvent(user.getIsVip(), user.getGender()));
					updateView();
					VipUtils.setVipIcon(user.getIsVip(), user.getGender(), vipImg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * An order number on a present order takes precedence over a free order number. With neither,
	 * nothing is closed.
	 */
	void closeDiDiOrderIfNeed(){
		if(diDiOrder != null && StringUtils.isNotEmpty(diDiOrderNo)){
			OrderBillingManager.getInstance().closeOrder(this,diDiOrderNo, 1, 2);
		}else if(StringUtils.isNotEmpty(freeOrderNo)){
			OrderBillingManager.getInstance().closeOrder(this,freeOrderNo, 2, 2);
		}
	}
}
