/*
 * Runs one video call as a started service, independent of any screen. onCreate registers for
 * EventBus, phone-state and headset broadcasts. It turns the speaker on and attaches an EMClient
 * call-state listener, backed by a 500 ms poll in case the SDK's accepted callback is missed.
 * Listener callbacks, broadcasts and inherited balance hooks are turned into message codes on
 * mHandler. That handler posts the foreground notification, queries the balance, hangs up or ends
 * the call. The outcome is kept in VideoCallActivity's static fields, which saveCallRecord turns
 * into a local chat message. onDestroy undoes the registrations and resets the shared static
 * state.
 */
package com.lanririo.guimi.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.hyphenate.chat.EMCallManager;
import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.NotificationConfig;
import com.lanririo.guimi.R;
import com.lanririo.guimi.event.NewVideoCallEvent;
import com.lanririo.guimi.event.VideoAndVoiceCallReCallEvent;
import com.lanririo.guimi.event.VideoCallFloatWindowEvent;
import com.lanririo.guimi.event.VideoCallStatusEvent;
import com.lanririo.guimi.event.VideoServiceSynEvent;
import com.lanririo.guimi.huanxin.HXHelper;
import com.lanririo.guimi.media.KwTrackerWrapper;
import com.lanririo.guimi.processor.impl.VideoCallProcessor;
import com.lanririo.guimi.shortvideo.ShortVideoRecordActivity;
import com.lanririo.guimi.ui.MainActivity;
import com.lanririo.guimi.ui.VideoActivity;
import com.lanririo.guimi.ui.VideoCallActivity;
import com.lanririo.guimi.ui.VideoCallSecondActivity;
import com.lanririo.guimi.util.StringUtils;
import com.lanririo.guimi.vo.gson.DiDiOrder;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 视频通话管理的service
 * <p/>
 * 这个service和videocallActivity是管理视频通话的核心类
 * <p/>
 * 它不依赖于VideoCallActivity的生命周期
 * service停掉了,整个视频通话过程也就结束了
 */

public class VideoCallService extends BaseCallService {


    /**
     * 视频通话开始
     */
    private static final int START_VIDEO_CALL = 0x00;
    /**
     * 视频通话结束
     */
    private static final int END_VIDEO_CALL = 0x01;
    /**
     * 查询三分钟之前
     */
    private static final int GET_BALANCE_THREE_SECOND = 0x02;
    /**
     * 查询一分钟之前
     */
    private static final int GET_BALANCE_ONE_SECOND = 0x03;
    /**
     * 通话无时间
     */
    private static final int VIDEO_CALL_NO_TIME = 0x04;


    public static final int SHOW_TYPE_LOCAL_SMALL = 0x00;
    public static final int SHOW_TYPE_LOCAL_LARGE = 0x01;

    /**
     * 视频通话中没数据
     */
    private static final int VIDEO_CALL_NO_DATA = 0x05;

    /**
     * Static so other classes can read it; stopVideoCall resets it to false.
     */
    public static boolean isSpeakOn;

    /**
     * Kept so unregisterPhoneState can unregister this exact instance; nulling it afterwards makes
     * a second unregister a no-op.
     */
    private PhoneStatReceiver phoneStatReceiver;
    /**
     * Set only by ongetCallUerinfo. saveCallRecord uses these as the caller's attributes on an
     * incoming call, and they stay 0 if no VideoServiceSynEvent arrived.
     */
    private int userVipInfo;
    private int userGenderInfo;
    /**
     * Separate from mHandler: it polls the SDK call state every 500 ms from onCreate until
     * destroyFaultToleranceHandler.
     */
    private Handler faultToleranceHandler;

    /**
     * Returning null makes this a start-only service; nothing can bind to it.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    /**
     * 美颜
     */
    private static ByteBuffer byteBuffer;

    /**
     * Static beauty settings shared with other classes for the length of a call; onDestroy puts
     * all three back to 0.
     */
    public static int BeautyProgressData = 0;
    //3D贴纸
    public static int tickerPosition = 0;
    //高级滤镜
    public static int filterPosition = 0;

    /**
     * 初始化特效
     */
    public static void initSpecialEffect() {
        // Routes every camera frame of an EMClient call through BrightnessDataProcess.
        // kwTrackerWrapper must be set before frames arrive and before onDestroy, since both
        // dereference it without a check.
        EMClient.getInstance().callManager().setCameraDataProcessor(new BrightnessDataProcess());
        kwTrackerWrapper = new KwTrackerWrapper(MainActivity.getMainActivity(), 1);
        kwTrackerWrapper.onCreate(MainActivity.getMainActivity());
    }

    /**
     * Hands each raw camera frame, with its size and rotation, to kwTrackerWrapper for beauty
     * rendering; synchronized so frames are processed one at a time.
     */
    static class BrightnessDataProcess implements EMCallManager.EMCameraDataProcessor {
        @Override
        public synchronized void onProcessData(byte[] data, Camera camera, int width, int height, int rotateAngle) {
            // ByteBuffer.wrap does not copy, so the renderer works directly on the SDK's frame
            // array.
            byteBuffer = ByteBuffer.wrap(data);
            /*
             开始进行美颜处理
             渲染帧数据
             */
            kwTrackerWrapper.renderYuvFrame(byteBuffer, width, height, rotateAngle);

        }
    }
    /**
     * One tracker shared by initSpecialEffect, every BrightnessDataProcess instance and onDestroy.
     */
    public static KwTrackerWrapper kwTrackerWrapper;


    // 轮询通话状态,防止漏掉接通回调
    void createFaultToleranceHandler() {
        // The handler is built only once; later calls just send another first poll.
        if(faultToleranceHandler == null) {
            // The no-argument Handler uses the looper of the creating thread, which is the main
            // thread when called from onCreate.
            faultToleranceHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    try {
                        // If the SDK reports ACCEPTED or ANSWERING but the listener never marked
                        // the call valid, the ACCEPTED handling is invoked by hand. Its
                        // isValidCall check keeps a second delivery harmless.
                        if(EMClient.getInstance().callManager().getCallState() == EMCallStateChangeListener.CallState.ACCEPTED || EMClient.getInstance().callManager().getCallState() == EMCallStateChangeListener.CallState.ANSWERING) {
                            if(!isValidCall && callStateListener != null) {
                                callStateListener.onCallStateChanged(EMCallStateChangeListener.CallState.ACCEPTED, EMCallStateChangeListener.CallError.ERROR_NONE);
                            }
                            // Both branches reschedule, so polling continues every 500 ms. If
                            // getCallState throws, the catch skips rescheduling and polling stops.
                            faultToleranceHandler.sendEmptyMessageDelayed(START_VIDEO_CALL, 500);
                        } else {
                            faultToleranceHandler.sendEmptyMessageDelayed(START_VIDEO_CALL, 500);
                        }
                    } catch(Exception e) {
                    }
                }
            };
        }
        // First poll is queued at once. On the main thread it is only handled after onCreate
        // returns, so mHandler exists by then.
        faultToleranceHandler.sendEmptyMessage(START_VIDEO_CALL);
    }

    void destroyFaultToleranceHandler() {
        if(faultToleranceHandler != null) {
            // Drops every pending poll; nulling lets createFaultToleranceHandler build a fresh
            // handler later.
            faultToleranceHandler.removeCallbacksAndMessages(null);
            faultToleranceHandler = null;
        }
    }

    /**
     * Main-thread dispatcher for the message codes above. stopVideoCall sets it to null, after
     * which each guarded send is skipped.
     */
    private Handler mHandler;

    /**
     * Public so the poll can call it directly; onVideoRecallEvent replaces it with a new instance.
     */
    public EMCallStateChangeListener callStateListener;

    /**
     * Second reference to the audio service, used by onDestroy; the speaker helpers use
     * audioManager.
     */
    AudioManager mAudioManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered first so the @Subscribe methods receive events for the whole life of the
        // service; unregistered in onDestroy.
        EventBus.getDefault().register(this);
        ShortVideoRecordActivity.isInVideoCall = true;
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        registerPhoneState();
        mVideoCallProcessor = new VideoCallProcessor(this);
        // The poll starts before the listener is attached and before mHandler is assigned. Its
        // messages wait for the main looper, so they are handled after onCreate completes.
        createFaultToleranceHandler();
        addCallStateListener();
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case START_VIDEO_CALL://视频通话开始后的处理


                        // Foreground notification id 1 is posted only once the call is accepted;
                        // onDestroy removes it with stopForeground(true).
                        Notification notification = getVideoCallNotifiation();
                        startForeground(1, notification);

                        Date date = new Date();
                        //排版
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // Local wall-clock start time, in the form year-month-day
                        // hours:minutes:seconds; endVideoCall records endTime the same way.
                        startTime = sdf.format(date);
                        break;
                    case END_VIDEO_CALL:
                        endVideoCall();
                        break;
                    case GET_BALANCE_THREE_SECOND:
                        // The first argument is true for the three-minute check and false for the
                        // one-minute check below.
                        getBalance(true, GET_BALANCE_THREE_SECOND);
                        break;
                    case GET_BALANCE_ONE_SECOND:
                        getBalance(false, GET_BALANCE_THREE_SECOND);
                        break;
                    // Shared hang-up path for no balance, phone interruptions and lost video. It
                    // marks an active hang-up and asks the SDK to end the call, whose DISCONNECTED
                    // callback then finishes it.
                    case VIDEO_CALL_NO_TIME://只可能是主动叫方没钱,然后结束通话
                        VideoCallActivity.isCallActiveHangUp = true;
                        VideoCallActivity.isGoVoiceCall = true;
                        MainActivity.isToVideoCallActivity = true;

                        try {
                            EMClient.getInstance().callManager().endCall();
                        } catch (Exception e) {
                            // If endCall throws, no DISCONNECTED may follow, so stopVideoCall
                            // saves the record and clears the call state directly.
                            stopVideoCall();
                            e.printStackTrace();

                        }
                        break;
                    // Arrives 60 s after the first ERROR_NO_DATA of a window and hangs up only if
                    // NETWORK_NORMAL has not cleared isNoVideoData since. Example: no data at 0 s,
                    // normal at 20 s, no data again at 30 s. The 30 s event finds the lock set and
                    // arms nothing, so the message from 0 s arrives at 60 s with the flag true and
                    // the call ends.
                    case VIDEO_CALL_NO_DATA:

                        // 一直没有视频数据就挂断
                        if(mHandler != null && isNoVideoData) {
                            mHandler.sendEmptyMessage(VIDEO_CALL_NO_TIME);
                            Toast.makeText(VideoCallService.this, "通话不稳定 已挂断", Toast.LENGTH_SHORT).show();
                        }

                        // Releasing the lock lets the next ERROR_NO_DATA arm a new 60-second
                        // window.
                        lockNoVideoDataStatus = false;
                        break;
                }
            }
        };
        // audioManager must be set before openSpeakerOn, which uses it without a null check; the
        // speaker starts on, and ACCEPTED may switch it off for a wired headset.
        initaudioManager();
        openSpeakerOn();

        // 注册广播接收者,如果插有线耳机就切换到有线耳机播放
        receiver = new HeadsetDetectReceiver();
        // Registered here and unregistered in onDestroy when receiver is non-null.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(receiver, intentFilter);
    }

    /**
     * 插拔耳机
     */
    private BroadcastReceiver receiver;

    /**
     * 通话过程中接打电话
     */
    class PhoneStatReceiver extends BroadcastReceiver {
        /**
         * Acts only while isVideoCall is true, from ACCEPTED until DISCONNECTED or stopVideoCall.
         * Both the outgoing-call and the phone-state broadcasts, including any state change, lead
         * to the same hang-up message.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            // 必须是通话过程中才要关闭视频
            if (isVideoCall) {
                Log.i("balance", "通话过程中接到电话 要挂断语音");
                if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
                    if (mHandler != null) mHandler.sendEmptyMessage(VIDEO_CALL_NO_TIME);
                } else {
                    if (mHandler != null) mHandler.sendEmptyMessage(VIDEO_CALL_NO_TIME);
                }
            }
        }
    }


    /**
     * Both END_VIDEO_CALL and the direct call from DISCONNECTED come here. hasEndCall makes it run
     * once; with a didiOrder the bill is closed, otherwise the service is stopped.
     */
    void endVideoCall() {
        if (!hasEndCall) {
            Date date = new Date();
            //排版
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            endTime = sdf.format(date);
            if (didiOrder != null) {
                endBill();
            } else {
                stopService();
            }
            hasEndCall = true;
        }

    }

    /**
     * After the base cleanup, stopSelf is skipped when the call ended as OFFLINE, so the service
     * keeps running in that case.
     */
    @Override
    void stopService() {
        super.stopService();
        if (VideoCallActivity.callingState != VideoActivity.CallingState.OFFLINE) {
            stopSelf();
        }

    }

    //----------------------------扬声器开启和关闭

    protected AudioManager audioManager;

    private void initaudioManager() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Routes audio to the speaker and keeps communication mode. If audioManager is still null, the
     * exception is caught and printed.
     */
    protected void openSpeakerOn() {

        try {
            if (!audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(true);
            }
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps MODE_IN_COMMUNICATION so only the route changes from speaker to earpiece or headset;
     * does nothing before initaudioManager.
     */
    protected void closeSpeakerOn() {
        try {
            if (audioManager != null) {
                if (audioManager.isSpeakerphoneOn()) {
                    audioManager.setSpeakerphoneOn(false);
                }
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and registers a new listener on every call, so any earlier one must be removed first,
     * as onVideoRecallEvent does.
     */
    void addCallStateListener() {

        callStateListener = new EMCallStateChangeListener() {

            @Override
            public void onCallStateChanged(CallState callState, CallError error) {
                Log.i("recall","视频电话 回调状态监听");
                switch (callState) {
                    case ACCEPTED: // 电话接通成功
                        // The SDK callback and the poll can both deliver ACCEPTED; the class lock
                        // with isValidCall lets only the first run the start sequence.
                        synchronized (VideoCallService.class) {
                            if (!isValidCall) {
                                isValidCall = true;
                                if (mHandler != null) mHandler.sendEmptyMessage(START_VIDEO_CALL);
                                isVideoCall = true;

                                //计时的线程开始启动
                                startTimer();

                                // A wired headset already plugged in at connect time keeps audio
                                // off the speaker; HeadsetDetectReceiver handles later plug
                                // changes.
                                if (audioManager.isWiredHeadsetOn()) {
                                    closeSpeakerOn();
                                } else {
                                    // 默认开启扬声器
                                    openSpeakerOn();
                                }

                                EventBus.getDefault().post(new VideoCallStatusEvent(callState, error));
                                setCallStateConnected();

                                startFreeOrderIfnormalCall();

                            }
                        }
                        break;

                    case DISCONNECTED: // 电话断了
                        // Maps the SDK error onto VideoCallActivity.callingState, which
                        // saveCallRecord later turns into the call-record text; ERROR_TRANSPORT
                        // leaves the state as it was.
                        isVideoCall = false;

                        Log.i("errorState", error + "");

                        if (error == CallError.REJECTED) {
                            VideoCallActivity.callingState = VideoActivity.CallingState.BEREFUESD;
                        } else if (error == CallError.ERROR_TRANSPORT) {

                        } else if (error == CallError.ERROR_UNAVAILABLE) {
                            VideoCallActivity.callingState = VideoActivity.CallingState.OFFLINE;
                        } else if (error == CallError.ERROR_BUSY) {
                            VideoCallActivity.callingState = VideoActivity.CallingState.BUSY;
                        } else if (error == CallError.ERROR_NORESPONSE) {
                            VideoCallActivity.callingState = VideoActivity.CallingState.NORESPONSE;
                        } else if (error == CallError.ERROR_LOCAL_SDK_VERSION_OUTDATED || error == CallError.ERROR_REMOTE_SDK_VERSION_OUTDATED) {
                            VideoCallActivity.callingState = VideoActivity.CallingState.VERSION_NOT_SAME;
                        } else {
                            // For every other error, including ERROR_NONE, the result depends on
                            // how far the call got. Answered calls become NORMAL. Unanswered
                            // incoming calls become UNANSWERED unless the user refused. Unanswered
                            // outgoing calls become CANCED unless already NORMAL.
                            if (VideoCallActivity.isAnswered) {
                                VideoCallActivity.callingState = VideoActivity.CallingState.NORMAL;
                                VideoCallActivity.isCallActiveHangUp = true;
                                VideoCallActivity.isGoVoiceCall = true;
                            } else {
                                if (isInComingCall) {
                                    VideoCallActivity.isCallActiveHangUp = true;
                                    VideoCallActivity.isGoVoiceCall = true;

                                    if (VideoCallActivity.callingState != VideoActivity.CallingState.REFUESD) {
                                        VideoCallActivity.callingState = VideoActivity.CallingState.UNANSWERED;
                                    }
                                } else {

                                    VideoCallActivity.isCallActiveHangUp = true;
                                    VideoCallActivity.isGoVoiceCall = true;

                                    if (VideoCallActivity.callingState != VideoActivity.CallingState.NORMAL) {
                                        VideoCallActivity.callingState = VideoActivity.CallingState.CANCED;
                                    }
                                }
                            }
                        }

                        // Uses the handler while it exists. After stopVideoCall has nulled it,
                        // endVideoCall runs directly on the callback's thread, and hasEndCall
                        // still limits it to once.
                        if (mHandler != null) mHandler.sendEmptyMessage(END_VIDEO_CALL);
                        else endVideoCall();

                        EventBus.getDefault().post(new VideoCallStatusEvent(callState, error));

                        Log.d("CXL", "VIDEOCALLSERVICE: ===callState===" + callState + "; ===callError===" + error);

                        // Received by onFloatWindowEvent here, which stops FloatingService when
                        // the call drops.
                        EventBus.getDefault().post(new VideoCallFloatWindowEvent(false));
                        Log.d("CXL", "VIDEOCALLSERVICE: EventBus.getDefault().post(new VideoCallFloatWindowEvent(false));");

                        break;

                    case NETWORK_UNSTABLE:

                        // Only ERROR_NO_DATA counts; the lock keeps at most one 60-second check
                        // pending at a time.
                        if (error == CallError.ERROR_NO_DATA) {
                            if (!isNoVideoData) {
                                isNoVideoData = true;
                            }

                            if (!lockNoVideoDataStatus) {
                                lockNoVideoDataStatus = true;
                                if(mHandler != null) mHandler.sendEmptyMessageDelayed(VIDEO_CALL_NO_DATA, 60000);
                            }
                            Log.i("NETWORK_STABLE", "网络监听 网络没监听到数据");
                        }

                        break;
                    case NETWORK_NORMAL:
                        Log.i("NETWORK_STABLE", "网络监听网络正常");
                        // Clearing the flag makes a pending VIDEO_CALL_NO_DATA finish without
                        // hanging up.
                        if (isNoVideoData) {
                            isNoVideoData = false;
                        }
                        break;


                }
            }

        };
        // 注册通话状态监听
        EMClient.getInstance().callManager().addCallStateChangeListener(callStateListener);
    }

    /**
     * 接到视频重呼广播,把callstatelistener重新注册
     *
     * @param event
     */
    @Subscribe
    public void onVideoRecallEvent(VideoAndVoiceCallReCallEvent event) {
        // Remove before add, so only one listener from this service stays registered with the SDK.
        removeCallStateChangeListener();

        addCallStateListener();

    }

    /**
     * Nulling the field makes a repeated call a no-op.
     */
    void removeCallStateChangeListener() {
        if (callStateListener != null) {
            EMClient.getInstance().callManager().removeCallStateChangeListener(callStateListener);
            callStateListener = null;
        }
    }

    /**
     * Each start overwrites the call's peer, direction, order and payment fields.
     * START_REDELIVER_INTENT makes a restarted service receive the last intent again rather than
     * null.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        this.username = intent.getStringExtra("username");//获取通话对象的id
        this.isInComingCall = intent.getBooleanExtra("isComingCall", false);

        this.didiOrder = (DiDiOrder) intent.getSerializableExtra("didi_order");
        this.callOrderNo = intent.getStringExtra("free_order_no");
        needPay = intent.getBooleanExtra("need_pay", false);
        this.callType = CALL_TYPE_VIDEO;
        // A paid call's time comes from the balance, before the call's first second is counted.
        if (needPayForCalling()) {
            getBalance(true, callType);
        }
        // The free-call check runs only for an incoming call that carries a free order number and
        // no DiDiOrder.
        if (this.isInComingCall && StringUtils.isNotEmpty(callOrderNo) && didiOrder == null) {
            checkFreeCallState(HXHelper.getAiaiNum(this.username), AccountHandler.getInstance().getLoginUser().getAiaiNum(), callOrderNo, CALL_TYPE_VIDEO);
        }
        return START_REDELIVER_INTENT;
    }

    //创建一条通知栏常驻消息
    private Notification getVideoCallNotifiation() {

        new RemoteViews(getPackageName(), R.layout.notification_video_call);
        // Auto-cancels on tap and uses the chat vibration and sound settings from
        // NotificationConfig.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentTitle("小爱爱视频通话")
                .setSmallIcon(R.drawable.ic_logo_white)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setVibrate(NotificationConfig.getChatVibrate(this))
                .setSound(NotificationConfig.getChatSound(this))
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon_logo));

        //点击的意图ACTION是跳转到Intent

        Intent intent = new Intent(this, MainActivity.class);

        // SINGLE_TOP with CLEAR_TOP returns to an existing MainActivity instead of stacking a new
        // one; the extra tells it a video call is running.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("isVideoCall", true);
        // The request code is random in 0–99; FLAG_UPDATE_CURRENT replaces the extras of any
        // matching PendingIntent already held.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                this,
                new Random().nextInt(100),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        builder.setContentIntent(resultPendingIntent);

        return builder.build();
    }


    @org.greenrobot.eventbus.Subscribe
    public void ongetCallUerinfo(VideoServiceSynEvent info) {
        // Kept for saveCallRecord's incoming-call branch.
        userVipInfo = info.vipInfo;
        userGenderInfo = info.genderInfo;
    }

    /** The floating timer takes over while the call's screen is left, and goes when it is back or the call is over. */
    @Subscribe
    public void onFloatWindowEvent(VideoCallFloatWindowEvent event) {
        Intent floatingIntent = new Intent(this, FloatingService.class);
        // Starting an already-running service only delivers another start command, and stopping
        // one that is not running does nothing, so repeated events are harmless.
        if (event.show) {
            startService(floatingIntent);
        } else {
            stopService(floatingIntent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //成员变量全改回原始值
        BeautyProgressData = 0;
        //3D贴纸
        tickerPosition = 0;
        //高级滤镜
        filterPosition = 0;
        stopForeground(true);
        // Forcing the speaker on and then calling closeSpeakerOn always ends with the speaker off,
        // whatever its state was.
        if (!mAudioManager.isSpeakerphoneOn()) {
            mAudioManager.setSpeakerphoneOn(true);
        }
        closeSpeakerOn();
        // closeSpeakerOn leaves the call's mode; with the call over the phone's audio goes back to normal.
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        // Only the headset receiver is checked here; the phone-state receiver is released by
        // unregisterPhoneState below.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        kwTrackerWrapper.onDestroy(MainActivity.getMainActivity());
        // Detaches the listener and the frame processor so the SDK holds no callbacks into this
        // destroyed service.
        EMClient.getInstance().callManager().removeCallStateChangeListener(callStateListener);
        EMClient.getInstance().callManager().setCameraDataProcessor(null);
        unregisterPhoneState();
        // Saves the call record if no earlier path has, then clears the call fields and mHandler.
        stopVideoCall();
        isInComingCall = false;
        destroyFaultToleranceHandler();
        Log.i("videoCallService","videoCallService销毁");
        EventBus.getDefault().unregister(this);
        // Runs after EventBus unregistration and before callType is reset to CALL_TYPE_INVALID.
        closeFreeOrderIfnormalCall();
        this.callType = CALL_TYPE_INVALID;
    }


    public void stopVideoCall() {
        // Resets static call flags that other classes read.
        VideoCallSecondActivity.isInCall = false;

        isSpeakOn = false;
        isVideoCall = false;

        //如果videocallactivity没有finish,就需要在这里保存一下通话记录
        // Written once: a hang-up whose endCall threw has saved it before onDestroy comes here.
        if (message == null) saveCallRecord(1);

        // Cleared only after the record is saved, because the NORMAL branch of saveCallRecord
        // formats callTime.
        callTime = 0;
        // After this, every null-guarded send to mHandler is silently dropped. DISCONNECTED then
        // ends the call itself instead of posting END_VIDEO_CALL.
        mHandler = null;
    }

    /**
     * Builds a local text message that stands for the call. An outgoing call becomes a sent
     * message to username with the user's own VIP and gender. An incoming call becomes a received
     * message from username with the values from VideoServiceSynEvent.
     */
    protected void saveCallRecord(int callKind) {
        EMTextMessageBody body = null;
        //红点需求
        if (!isInComingCall) {
            message = EMMessage.createSendMessage(EMMessage.Type.TXT);
            message.setTo(username);
            message.setAttribute("send_user_vip", AccountHandler.getInstance().getLoginUser().getIsVip());
            message.setAttribute("send_user_gender", AccountHandler.getInstance().getLoginUser().getGender());
        } else {
            message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            message.setFrom(username);
            message.setAttribute("send_user_vip", userVipInfo);
            message.setAttribute("send_user_gender", userGenderInfo);
        }

        final String durationText = getResources().getString(R.string.call_duration);
        final String refusedText = getResources().getString(R.string.Refused);
        final String otherRefusedText = getResources().getString(R.string.The_other_party_has_refused_to);
        final String otherOfflineText = getResources().getString(R.string.The_other_is_not_online);
        final String otherBusyText = getResources().getString(R.string.The_other_is_on_the_phone);
        final String otherNoAnswerText = getResources().getString(R.string.The_other_party_did_not_answer);
        final String didNotAnswerText = getResources().getString(R.string.did_not_answer);
        final String cancelledText = getResources().getString(R.string.Has_been_cancelled);

        switch (VideoCallActivity.callingState) {
            case NORMAL:
                // callTime holds seconds. Subtracting the raw zone offset lets SimpleDateFormat in
                // the default zone print elapsed time. Example: 75 gives "00:01:15", and 3725
                // gives "01:02:05".
                long duration = callTime * 1000L - TimeZone.getDefault().getRawOffset();

                //排版
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                String date = sdf.format(duration);

                //分割日期
                try {
                    String h = date.split(":")[0];

                    // A zero hour is dropped, so "00:01:15" becomes "01:15"; a longer call keeps
                    // all three fields.
                    if (h.equals("00") || h.equals("0")) date = date.split(":")[1] + ":" + date.split(":")[2];

                } catch (Exception e) {
                }

                body = new EMTextMessageBody(durationText + " " + date);
                break;
            case REFUESD:
                body = new EMTextMessageBody(refusedText);
                break;
            case BEREFUESD:
                body = new EMTextMessageBody(otherRefusedText);
                break;
            case OFFLINE:
                body = new EMTextMessageBody(otherOfflineText);
                break;
            case BUSY:
                body = new EMTextMessageBody(otherBusyText);
                break;
            case NORESPONSE:
                body = new EMTextMessageBody(otherNoAnswerText);
                break;
            case UNANSWERED:
                //重点来了,只有这个状态才有标记
                body = new EMTextMessageBody(didNotAnswerText);
                // Only an unanswered incoming or outgoing record carries the red-point attribute.
                message.setAttribute("is_show_red_point", true);
                break;
            case VERSION_NOT_SAME:
                body = new EMTextMessageBody(getString(R.string.call_version_inconsistent));
                break;
            default:
                body = new EMTextMessageBody(cancelledText);
                break;
        }

        // 0 tags the record as a voice call and any other value as video; stopVideoCall passes 1.
        if (callKind == 0) {
            message.setAttribute("is_voice_call", true);
        } else {
            message.setAttribute("is_video_call", true);
        }
        message.addBody(body);
        // Reuses VideoCallActivity.callMsgId so the saved record and the NewVideoCallEvent below
        // refer to the same id.
        message.setMsgId(VideoCallActivity.callMsgId);

        // When the chat manager exists, the record is stored, announced on EventBus and broadcast
        // as a new message with its id and sender.
        if (EMClient.getInstance().chatManager() != null) {
            EMClient.getInstance().chatManager().saveMessage(message);
            EventBus.getDefault().post(new NewVideoCallEvent(VideoCallActivity.callMsgId, HXHelper.getAiaiNum(username)));

            Intent intent = new Intent("com.lanririo.guimi.action.NEW_MESSAGE_RECEIVE");
            intent.putExtra("msgid", message.getMsgId());
            intent.putExtra("from", message.getFrom());
            sendOrderedBroadcast(intent, null);
        }

    }

    /**
     * One receiver covers both outgoing calls and phone-state changes; both actions reach
     * PhoneStatReceiver.
     */
    public void registerPhoneState() {
        phoneStatReceiver = new PhoneStatReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        filter.addAction("android.intent.action.PHONE_STATE");
        registerReceiver(phoneStatReceiver, filter);
    }

    public void unregisterPhoneState() {
        if (phoneStatReceiver != null) {
            unregisterReceiver(phoneStatReceiver);
            phoneStatReceiver = null;
        }
    }

    @Override
    protected void queryWhenThreeMinutesBalance() {
        super.queryWhenThreeMinutesBalance();
        //如果是主动叫就去查余额
        if (mHandler != null && !isInComingCall) {
            Log.i("Balance", "剩余3分钟查询余额");
            mHandler.sendEmptyMessage(GET_BALANCE_THREE_SECOND);
        }
    }

    @Override
    protected void queryWhenOneMinutesBalance() {
        super.queryWhenOneMinutesBalance();
        // Unlike the three-minute check, this one runs for both incoming and outgoing calls.
        if (mHandler != null) {
            mHandler.sendEmptyMessage(GET_BALANCE_ONE_SECOND);
        }
    }

    @Override
    protected void onCallingNoTime() {
        super.onCallingNoTime();
        // Turns the base class's out-of-time signal into the shared hang-up message.
        if (mHandler != null) {
            mHandler.sendEmptyMessage(VIDEO_CALL_NO_TIME);
        }
    }

    /**
     * isNoVideoData tracks whether the latest network report was no data; the lock limits pending
     * 60-second checks to one.
     */
    private boolean isNoVideoData = false;
    private boolean lockNoVideoDataStatus = false;

    /**
     * Set by endVideoCall so a second DISCONNECTED or END_VIDEO_CALL does not end the call twice.
     */
    boolean hasEndCall = false;

    String startTime; // 通话开始时间

    String endTime;  // 通话结束时间

    private VideoCallProcessor mVideoCallProcessor;

    /**
     * Null until saveCallRecord runs; stopVideoCall uses that to save the record only once.
     */
    EMMessage message = null;

    /**
     * Follows wired-headset plugging during the call.
     */
    public class HeadsetDetectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 如果是拔插耳机广播
            if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                // 判断是否已经插上耳机
                if (intent.hasExtra("state")) {
                    // 获取耳机插拔状态
                    int state = intent.getIntExtra("state", 0);
                    // State 1 means plugged in, so audio leaves the speaker. State 0 turns the
                    // speaker back on, and any other value or a missing extra changes nothing.
                    if (state == 1) {
                        // 如果插上耳机
                        closeSpeakerOn();
                    } else if (state == 0) {
                        // 如果没插上耳机
                        openSpeakerOn();
                    }
                }
            }
        }
    }
}
