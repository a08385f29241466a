/*
 * Runs one voice call as an Android service. It listens to the call SDK's state changes: on
 * acceptance it goes foreground, starts the timer and any free order, and on idle or disconnect it
 * maps the SDK error into the call screen's static calling state and finishes the call. A handler
 * carries out work by message code (0 notification, 1 finish, 2 and 3 balance queries, 4 hang-up,
 * 5 unstable-network timeout). A second handler polls the SDK state every 500 ms so that an
 * acceptance is still handled if no ACCEPTED callback arrives. State is shared with
 * VoiceCallActivity through its static fields and with the base class through inherited fields
 * such as isValidCall, callTime and didiOrder; onDestroy writes the call record and unregisters
 * the receiver, event bus and call listener.
 */
package com.lanririo.guimi.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMCallStateChangeListener.CallError;
import com.hyphenate.chat.EMCallStateChangeListener.CallState;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMConversation.EMConversationType;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.NotificationConfig;
import com.lanririo.guimi.R;
import com.lanririo.guimi.event.NewVoiceCallEvent;
import com.lanririo.guimi.event.VoiceCallFloatWindowEvent;
import com.lanririo.guimi.event.VoiceCallStatusEvent;
import com.lanririo.guimi.event.VoiceServiceSynEvent;
import com.lanririo.guimi.huanxin.HXHelper;
import com.lanririo.guimi.ui.CallActivity.CallingState;
import com.lanririo.guimi.ui.MainActivity;
import com.lanririo.guimi.ui.VoiceCallActivity;
import com.lanririo.guimi.util.LogUtils;
import com.lanririo.guimi.util.StringUtils;
import com.lanririo.guimi.vo.gson.DiDiOrder;

import java.text.SimpleDateFormat;
import java.util.Random;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VoiceCallService extends BaseCallService {
	/**
	 * Static, so it can be read without a service reference; endVoiceCall puts it back to false.
	 */
	public static boolean speakerOn = false;
	/**
	 * The call record put into the conversation; endVoiceCall writes a record only while this is
	 * still null, so a record is written at most once per service instance.
	 */
	EMMessage callMessage = null;

	AudioManager audioManager;

	private PhoneStatReceiver phoneStatReceiver; // 手机状态监听

	private Handler messageHandler;
	private Handler callStateHandler;
	public EMCallStateChangeListener callStateListener;

	private boolean hasStarted = false;

	/**
	 * Set from VoiceServiceSynEvent and used as the sender's vip and gender on an incoming call's
	 * record; both stay 0 if no such event arrived.
	 */
	private int userVip ;

	private int userGender ;

	private boolean networkUnstable = false;//当前网络是否稳定
	/**
	 * Cleared when message 5 runs, so at most one one-minute timeout is queued at a time.
	 */
	private boolean disconnectScheduled = false;//是否已经进入网络不稳定或断网时自动挂断的队列里了

	/**
	 * Returning null means the service can only be started, not bound.
	 */
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Registered first so VoiceServiceSynEvent and float-window events reach this service;
		// onDestroy unregisters it.
		EventBus.getDefault().register(this);

		registerPhoneReceiver();
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		if (messageHandler == null) {
			initMessageHandler();
		}

		registerCallStateListener();

		// Polling starts at creation, before any call state has been reported.
		startCallStateCheck();
		LogUtils.log("sss", "DIDI voice can call time:" + canCallTime + " s");



	}

	/**
	 * Handler() with no looper argument binds to the looper of the thread that builds it.
	 */
	void initMessageHandler() {
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					Notification notification = buildNotification();
					// Promotes the service to the foreground once the call is accepted, under
					// notification id 1.
					startForeground(1, notification);
					break;
				case 1:
					handleCallFinish();
					break;
				case 2:
					// Messages 2 and 3 differ only in the first argument passed to getBalance.
					getBalance(true,1);
					break;
				case 3:
					getBalance(false,1);
					break;
				case 4:
					// Marks the end as a user hang-up so the call screen exits, then asks the SDK
					// to end the call; the DISCONNECTED state that follows finishes the call. If
					// endCall throws, endVoiceCall runs at once instead.
					VoiceCallActivity.hangUpPressed = true;
					VoiceCallActivity.exitRequested = true;
					MainActivity.isToVoiceCallActivity = true;
					try {
						EMClient.getInstance().callManager().endCall();
					} catch (Exception e) {
						endVoiceCall();
						e.printStackTrace();
					}
					break;

				case 5:
					// Runs one minute after the first ERROR_NO_DATA and hangs up only if no
					// NETWORK_NORMAL has cleared the flag in the meantime; e.g. no data at 0 s and
					// normal at 20 s means nothing happens at 60 s.
					if (messageHandler != null && networkUnstable){
						messageHandler.sendEmptyMessage(4);
						Toast.makeText(VoiceCallService.this,"通话不稳定 已挂断",Toast.LENGTH_SHORT).show();
					}
					disconnectScheduled = false;
					break;

				}
			}
		};
	}

	/**
	 * Every 500 ms reads the SDK state; if it is ACCEPTED or ANSWERING while isValidCall is still
	 * false, it feeds ACCEPTED to the listener itself. Both branches reschedule, so polling
	 * continues until stopCallStateCheck.
	 */
	void startCallStateCheck() {
		if (callStateHandler == null) {
			callStateHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (EMClient.getInstance().callManager().getCallState() == CallState.ACCEPTED
							|| EMClient.getInstance().callManager().getCallState() == CallState.ANSWERING) {
						if (!isValidCall) {
							if(callStateListener != null){
								callStateListener.onCallStateChanged(CallState.ACCEPTED,
										CallError.ERROR_NONE);
							}

						}
						callStateHandler.sendEmptyMessageDelayed(0, 500);
					} else {
						callStateHandler.sendEmptyMessageDelayed(0, 500);
					}
				}
			};
		}
		callStateHandler.sendEmptyMessage(0);
	}

	void stopCallStateCheck() {
		if (callStateHandler != null) {
			// Dropping queued ticks and the handler stops the loop; a later startCallStateCheck
			// builds a fresh handler.
			callStateHandler.removeCallbacksAndMessages(null);
			callStateHandler = null;
		}
	}

	void registerCallStateListener() {
		callStateListener = new EMCallStateChangeListener() {
			@Override
			public void onCallStateChanged(CallState callState, CallError error) {
				switch (callState) {
				case CONNECTED:
					LogUtils.debug("sss", "DIDI hx call voice state : CONNECTED-----------------------------CONNECTED-------------------------");
					break;
				case ACCEPTED:
					// The class lock plus the isValidCall check let ACCEPTED be handled once, even
					// when the poll and the SDK both report it.
					synchronized (VoiceCallService.class) {
						if(isValidCall)
							return;
						isValidCall = true;
						LogUtils.debug("sss", "DIDI hx call voice state : ACCEPTED------------------------------ACCEPTED---------------------------");
						if (messageHandler == null)
							initMessageHandler();
						messageHandler.sendEmptyMessage(0);
						isVoiceCall = true;
						startTimer();

						EventBus.getDefault().post(new VoiceCallStatusEvent(callState, error));
						startFreeOrderIfnormalCall();

						setCallStateConnected();
					}
					break;
				// No break: IDLE runs the same finishing steps as DISCONNECTED.
				case IDLE:
					LogUtils.debug("sss", "hx call voice state : IDLE");
				case DISCONNECTED:
					LogUtils.debug("sss", "hx call voice state : DISCONNECTED");
					isVoiceCall = false;
					// A hang-up whose endCall threw has already run endVoiceCall, which cleared the
					// handler; the call is still finished here.
					if (messageHandler == null)
						initMessageHandler();
					messageHandler.sendEmptyMessage(1);
					Log.i("errorState", "" + error);
					// The calling state set here selects the text of the record that
					// insertCallMessage writes.
					if (error == CallError.REJECTED) {
						VoiceCallActivity.callingState = CallingState.BEREFUESD;
					} else if (error == CallError.ERROR_TRANSPORT) {
						// 传输错误时保持当前状态
					} else if (error == CallError.ERROR_UNAVAILABLE) {
						VoiceCallActivity.callingState = CallingState.OFFLINE;
					} else if (error == CallError.ERROR_BUSY) {
						VoiceCallActivity.callingState = CallingState.BUSY;
					} else if (error == CallError.ERROR_NORESPONSE) {
						VoiceCallActivity.callingState = CallingState.NORESPONSE;
					} else if (error == CallError.ERROR_LOCAL_SDK_VERSION_OUTDATED || error == CallError.ERROR_REMOTE_SDK_VERSION_OUTDATED) {
						VoiceCallActivity.callingState = CallingState.VERSION_NOT_SAME;
					} else {
						// 各种结束情况，按照挂断流程处理
						if (VoiceCallActivity.callAnswered) {
							VoiceCallActivity.callingState = CallingState.NORMAL;
							VoiceCallActivity.hangUpPressed = true;
							VoiceCallActivity.exitRequested = true;
						} else {
							if (isInComingCall) {
								VoiceCallActivity.hangUpPressed = true;
								VoiceCallActivity.exitRequested = true;
								if (VoiceCallActivity.callingState != CallingState.REFUESD)
									VoiceCallActivity.callingState = CallingState.UNANSWERED;
							} else {
								VoiceCallActivity.hangUpPressed = true;
								VoiceCallActivity.exitRequested = true;
								if (VoiceCallActivity.callingState != CallingState.NORMAL)
									VoiceCallActivity.callingState = CallingState.CANCED;
							}
						}
					}
					EventBus.getDefault().post(new VoiceCallStatusEvent(callState, error));
					// Closes the floating timer once the call is over.
					EventBus.getDefault().post(new VoiceCallFloatWindowEvent(false));
					break;
				case NETWORK_UNSTABLE:
					LogUtils.debug("sss", "hx call voice state : NETWORK_UNSTABLE");
					// Only ERROR_NO_DATA arms the timeout; other unstable reports are just logged.
					if (error == CallError.ERROR_NO_DATA) {
						if (!networkUnstable)
							networkUnstable = true;
						if (!disconnectScheduled) {
							disconnectScheduled = true;
							if (messageHandler != null)
								messageHandler.sendEmptyMessageDelayed(5, 1 * 60 * 1000);
						}
						Log.i("NETWORK_STABLE","网络监听 网络没监听到数据");
					}
					break;
				case NETWORK_NORMAL:
					LogUtils.log("sss", "hx call voice state : NETWORK_NORMAL");
					Log.i("NETWORK_STABLE","网络监听网络正常");
					if (networkUnstable)
						networkUnstable = false;
					break;
				default:
					break;
				}
			}
		};

		// Added once per onCreate and removed again in onDestroy.
		EMClient.getInstance().callManager().addCallStateChangeListener(callStateListener);
	}

	public void endVoiceCall() {
		Log.i("stopVoiceCall", "stopVoiceCall");
		speakerOn = false;
		isVoiceCall = false;
		// Written once: a hang-up whose endCall threw has written it before onDestroy comes here.
		if (callMessage == null)
			insertCallMessage(0);

		// Zeroed after the record has read it for the duration text.
		callTime = 0;

		// After this, every path that checks messageHandler for null stops posting (ACCEPTED and
		// DISCONNECTED build it again).
		messageHandler = null;
	}



	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// START_REDELIVER_INTENT makes a restart hand back the same intent, so the extras are read
		// again.
		username = intent.getStringExtra("username");

		isInComingCall = intent.getBooleanExtra("isComingCall", false);
		didiOrder = (DiDiOrder) intent.getSerializableExtra("didi_order");
		callOrderNo = intent.getStringExtra("free_order_no");
		needPay = intent.getBooleanExtra("need_pay",false);

		callType = CALL_TYPE_VOICE;

		// A paid call's time comes from the balance, before the call's first second is counted.
		if (needPayForCalling()) {
			getBalance(true, callType);
		}

		if(isInComingCall){
			// An incoming call that carries a free order number but no order object checks that
			// free call's state with both parties' numbers.
			if(StringUtils.isNotEmpty(callOrderNo) && didiOrder == null){
				checkFreeCallState(HXHelper.getAiaiNum(username),
						AccountHandler.getInstance().getLoginUser().getAiaiNum(),
						callOrderNo,CALL_TYPE_VOICE);
			}
		}

		return START_REDELIVER_INTENT;
	}

	/**
	 * Tapping opens MainActivity with the isVoiceCall extra; CLEAR_TOP with SINGLE_TOP reuses an
	 * instance already on top, and the request code is a random value from 0 to 99.
	 */
	private Notification buildNotification() {
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_voice_call);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setContentTitle(getString(R.string.voice_call_notification_text)).setSmallIcon(R.drawable.ic_logo_white)
				.setWhen(System.currentTimeMillis()).setAutoCancel(true)
				.setVibrate(NotificationConfig.getChatVibrate(this)).setSound(NotificationConfig.getChatSound(this))
				.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_logo));

		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("isVoiceCall", true);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(100), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);
		return builder.build();
	}

	/**
	 * Builds a local text message: sent to the peer for outgoing calls, received from the peer for
	 * incoming ones. callKind 0 marks it as a voice call and any other value as a video call. It
	 * takes VoiceCallActivity.messageId as its id, is marked SUCCESS, and is inserted into the
	 * chat conversation, which is created if absent.
	 */
	protected void insertCallMessage(int callKind) {
		if (!isInComingCall) {
			callMessage = EMMessage.createSendMessage(EMMessage.Type.TXT);
			callMessage.setTo(username);
			callMessage.setAttribute("send_user_vip", AccountHandler.getInstance().getLoginUser().getIsVip());
			callMessage.setAttribute("send_user_gender", AccountHandler.getInstance().getLoginUser().getGender());
		} else {
			callMessage = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
			callMessage.setFrom(username);
			callMessage.setAttribute("send_user_vip", userVip);
			callMessage.setAttribute("send_user_gender", userGender);
		}

		EMConversation conversation = EMClient.getInstance().chatManager().getConversation(username, EMConversationType.Chat, true);

		EMTextMessageBody body;
		String callDuration = this.getResources().getString(R.string.call_duration);
		String Refused = this.getResources().getString(R.string.Refused);
		String The_other_party_has_refused_to = this.getResources().getString(R.string.The_other_party_has_refused_to);
		String The_other_is_not_online = this.getResources().getString(R.string.The_other_is_not_online);
		String The_other_is_on_the_phone = this.getResources().getString(R.string.The_other_is_on_the_phone);
		String The_other_party_did_not_answer = this.getResources().getString(R.string.The_other_party_did_not_answer);
		String did_not_answer = this.getResources().getString(R.string.did_not_answer);
		String Has_been_cancelled = this.getResources().getString(R.string.Has_been_cancelled);
		switch (VoiceCallActivity.callingState) {
		case NORMAL:

			// SimpleDateFormat formats in the default time zone, so subtracting the raw offset
			// makes the clock read the bare duration; e.g. callTime 75 at UTC+8 gives "00:01:15".
			long duration = callTime * 1000 - TimeZone.getDefault().getRawOffset();
			String hms = new SimpleDateFormat("HH:mm:ss").format(duration);
			try {
				String[] outs = hms.split(":");
				// A zero hour is dropped, so 00:01:15 becomes "01:15".
				if (outs[0].equals("00") || outs[0].equals("0"))
					hms = outs[1] + ":" + outs[2];
			} catch (Exception e) {

			}
			body = new EMTextMessageBody(callDuration + " " + hms);
			break;
		case REFUESD:
			body = new EMTextMessageBody(Refused);
			break;
		case BEREFUESD:
			body = new EMTextMessageBody(The_other_party_has_refused_to);
			break;
		case OFFLINE:
			body = new EMTextMessageBody(The_other_is_not_online);
			break;
		case BUSY:
			body = new EMTextMessageBody(The_other_is_on_the_phone);
			break;
		case NORESPONSE:
			body = new EMTextMessageBody(The_other_party_did_not_answer);
			break;
		case UNANSWERED:
			body = new EMTextMessageBody(did_not_answer);
			// Only unanswered calls get the red-point flag.
			callMessage.setAttribute("is_show_red_point", true);
			break;
		case VERSION_NOT_SAME:
			body = new EMTextMessageBody(getString(R.string.call_version_inconsistent));
			break;
		default:
			body = new EMTextMessageBody(Has_been_cancelled);
			break;
		}
		// 表明是语音通话
		if (callKind == 0) {
			callMessage.setAttribute("is_voice_call", true);
		} else {
			callMessage.setAttribute("is_video_call", true);
		}
		callMessage.addBody(body);

		// Uses the same id that NewVoiceCallEvent carries, so listeners can find this message.
		callMessage.setMsgId(VoiceCallActivity.messageId);

		callMessage.setStatus(EMMessage.Status.SUCCESS);

		conversation.insertMessage(callMessage);

		EventBus.getDefault().post(new NewVoiceCallEvent(VoiceCallActivity.messageId, HXHelper.getAiaiNum(username)));

		Intent intent = new Intent("com.lanririo.guimi.action.NEW_MESSAGE_RECEIVE");
		intent.putExtra("msgid", callMessage.getMsgId());
		intent.putExtra("from", callMessage.getFrom());
		// Ordered broadcast carrying the new message's id and sender, announced like an incoming
		// chat message.
		sendOrderedBroadcast(intent, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		stopForeground(true);

		if (!audioManager.isSpeakerphoneOn())
			audioManager.setSpeakerphoneOn(true);
		// The call screen put the phone's audio in the call's mode; with the call over it goes back to normal.
		audioManager.setMode(AudioManager.MODE_NORMAL);

		unregisterPhoneReceiver();
		// Must run before isInComingCall is reset, since insertCallMessage reads it to choose
		// between a sent and a received record.
		endVoiceCall();
		isInComingCall = false ;

		Log.i("voiceCallService", "voiceCallService销毁");
		EventBus.getDefault().unregister(this);
		// Stops call callbacks before the state poll is stopped and the free order is closed.
		EMClient.getInstance().callManager().removeCallStateChangeListener(callStateListener);
		stopCallStateCheck();
		closeFreeOrderIfnormalCall();

		// Leaves the call type invalid so a later start sets it afresh.
		callType = CALL_TYPE_INVALID;


	}

	@Subscribe
	public void ongetCallUerinfo(VoiceServiceSynEvent event) {
		userVip = event.vipInfo;
		userGender = event.genderInfo;
	}

	/** The floating timer takes over while the call's screen is left, and goes when it is back or the call is over. */
	@Subscribe
	public void onFloatWindowEvent(VoiceCallFloatWindowEvent event) {
		Intent floatingIntent = new Intent(this, FloatingService.class);
		if (event.show) {
			startService(floatingIntent);
		} else {
			stopService(floatingIntent);
		}
	}

	/**
	 * With an order the call is settled through endBill; without one the service stops directly.
	 */
	public void handleCallFinish(){
		if(didiOrder != null){
			endBill();
		}else{
			stopService();
		}
	}

	@Override
	void stopService() {
		super.stopService();

		// While the state is OFFLINE the service is not stopped here.
		if (VoiceCallActivity.callingState != CallingState.OFFLINE){
			stopSelf();
		}
	}

	/**
	 * 手机状态监听
	 */
	public void registerPhoneReceiver() {
		phoneStatReceiver = new PhoneStatReceiver();

		IntentFilter intentFilter = new IntentFilter();
		// Both outgoing dials and phone-state changes are received; onReceive treats them the
		// same.
		intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		intentFilter.addAction("android.intent.action.PHONE_STATE");
		this.registerReceiver(phoneStatReceiver, intentFilter);
	}

	/**
	 * 注销手机状态监听
	 */
	public void unregisterPhoneReceiver() {
		if (phoneStatReceiver != null) {
			unregisterReceiver(phoneStatReceiver);
			phoneStatReceiver = null;
		}
	}

	@Override
	protected void queryWhenThreeMinutesBalance() {
		super.queryWhenThreeMinutesBalance();
		// The three-minute balance query is made only for outgoing calls.
		if (messageHandler != null && !isInComingCall) {
			Log.i("Balance", "剩余3分钟查询余额");
			messageHandler.sendEmptyMessage(2);
		}
	}

	@Override
	protected void queryWhenOneMinutesBalance() {
		super.queryWhenOneMinutesBalance();
		if (messageHandler != null) {

			messageHandler.sendEmptyMessage(3);
		}
	}

	@Override
	protected void onCallingNoTime() {
		super.onCallingNoTime();
		LogUtils.log("sss", "DIDI onCallingNoTime");
		if (messageHandler != null) {
			// Running out of paid time hangs up through message 4, like a user hang-up.
			messageHandler.sendEmptyMessage(4);
		}
	}

	class PhoneStatReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any phone broadcast during a voice call hangs it up; both branches send message 4,
			// and nothing is done when no voice call is active.
			if (isVoiceCall) {
				Log.i("balance", "通话过程中接到电话 要挂断语音");
				if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
					// 拨出广播
					if (messageHandler != null) {
						messageHandler.sendEmptyMessage(4);
					}
				} else {
					// 接电话
					if (messageHandler != null) {
						messageHandler.sendEmptyMessage(4);
					}
				}
			}

		}

	}
}
