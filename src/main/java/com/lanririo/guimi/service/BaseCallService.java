/*
 * Runs the timing, billing and chat side of a voice or video call as a started Android service,
 * keeping call facts in static fields that other code reads and writes. onStartCommand only
 * prepares a one-second timer; startTimer must then be called for callTime to advance, and each
 * tick checks the remaining paid time against canCallTime. Calls tied to an order go through
 * endBill and OrderBillingManager. Plain calls with a callOrderNo go through the start and close
 * free-order methods, which drive the SMCallOrderManager state machine. Several protected methods
 * are empty here, so what happens at the time limits depends on overrides.
 */
package com.lanririo.guimi.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.GuimiApplication;
import com.lanririo.guimi.R;
import com.lanririo.guimi.event.BalanceInsufficientEvent;
import com.lanririo.guimi.event.NewVoiceCallEvent;
import com.lanririo.guimi.huanxin.HXHelper;
import com.lanririo.guimi.net.BaseInfoModel;
import com.lanririo.guimi.net.NetSubscriber;
import com.lanririo.guimi.net.retrofit.api.HxCallOrderProcessor;
import com.lanririo.guimi.net.retrofit.bean.CallOrder;
import com.lanririo.guimi.net.retrofit.bean.EndCallResponse;
import com.lanririo.guimi.statemachine.SMCallOrder;
import com.lanririo.guimi.statemachine.SMCallOrderManager;
import com.lanririo.guimi.ui.DIDICommentActivity;
import com.lanririo.guimi.util.HxUtils;
import com.lanririo.guimi.util.LogUtils;
import com.lanririo.guimi.util.PermissionUtil;
import com.lanririo.guimi.util.StringUtils;
import com.lanririo.guimi.util.Tools;
import com.lanririo.guimi.vo.gson.BillingInfo;
import com.lanririo.guimi.vo.gson.DiDiOrder;
import com.lanririo.guimi.vo.manager.OrderBillingManager;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class BaseCallService extends Service {

    /**
     * These static fields are shared by every instance and by any class that reads them, and they
     * outlive a single service instance.
     */
    public static boolean isInComingCall = false;
    public static boolean needPay = false;
    public static String username; // hx username
    public static String callOrderNo;

    public static DiDiOrder didiOrder;
    public static float callPrice;
    public static long callTime = 0;
    /**
     * Remaining-time checks compare this against callTime, so both must use the same unit; with
     * the one-second timer, callTime counts seconds.
     */
    public static long canCallTime = 0;
    public static boolean isVoiceCall = false;
    public static boolean isVideoCall = false;
    /**
     * Set false again in onCreate; onDestroy and endBill use it to choose between the comment page
     * and the close or end billing requests.
     */
    protected boolean isValidCall = false;
    /**
     * Set by startFreeOrderIfnormalCall before its request, so FreeOrderSubscriber's logs and
     * closeFreeOrderIfnormalCall pick the matching voice or video branch.
     */
    protected boolean isCommonVoiceCall = false;
    protected boolean isCommonVideoCall = false;


    protected static final int CALL_TYPE_INVALID = -1;
    protected static final int CALL_TYPE_VOICE = 1;
    protected static final int CALL_TYPE_VIDEO = 2;
    /**
     * Starts at CALL_TYPE_INVALID (-1) until a value of 1 (voice) or 2 (video) is assigned.
     */
    protected int callType = CALL_TYPE_INVALID;


    private Timer mTimer;
    private TimerTask mTimerTask;


    @Override
    public void onCreate() {
        super.onCreate();
        isValidCall = false;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only creates the timer objects; the ticks begin when startTimer runs, and startTimer
        // does nothing if this step has not happened.
        initTimer();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Cancelled first so no tick can fire while the service is being torn down.
        clearTimer();

        // 收费的有效通话结束后跳转到评价页面
        if (needPayForCalling()&&isValidCall&&didiOrder!=null) {
            Intent intent = DIDICommentActivity.buildIntent(BaseCallService.this, didiOrder.getOrder_no());
            // NEW_TASK is needed because the activity is started from a Service context rather
            // than an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        super.onDestroy();
    }

    /**
     * True when an order exists and its aiai_num matches the logged-in user, meaning this user
     * created it; otherwise the result is whatever the static needPay holds.
     */
    protected boolean needPayForCalling() {
        if (didiOrder!=null && didiOrder.getAiai_num().equals(AccountHandler.getInstance().getLoginUser().getAiaiNum())){
            LogUtils.log("sss","DIDI this is a charge order");
            return true;
        }
        return needPay;
    }

    /**
     * Each object is created only when null, so repeated start commands reuse them; clearTimer
     * nulls both, so the next call here builds fresh ones.
     */
    private void initTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs once per second after startTimer, so callTime counts elapsed call
                    // seconds.
                    callTime++;
                    if (needPayForCalling()) { // 只有在收费电话的时候，才需要检查剩余通话时长
                        LogUtils.log("sss","call state canCallTime="+canCallTime+",callTime="+callTime);
                        // Checked with equality, so each warning fires only on the tick where
                        // exactly 180 or 60 seconds remain; for example, with canCallTime 600 the
                        // three-minute query runs at callTime 420 and the one-minute query at 540.
                        if (canCallTime != 0 && canCallTime - callTime == 180) {
                            queryWhenThreeMinutesBalance();
                        }
                        if (canCallTime != 0 && canCallTime - callTime == 60) {
                            queryWhenOneMinutesBalance();
                        }
                        // Once remaining time reaches zero, this runs again on every later tick
                        // until the timer is cleared.
                        if (canCallTime != 0 && canCallTime - callTime <= 0) {
                            onCallingNoTime();
                        }
                        // A canCallTime of zero or below also triggers the no-time handler on
                        // every tick, even when the check above did not match.
                        if (canCallTime <= 0) {
                            onCallingNoTime();
                        }
                    }
                }
            };
        }
    }

    /**
     * Protected hooks called from the timer thread, not the main thread; they are empty in this
     * class.
     */
    protected void onCallingNoTime() {

    }

    protected void queryWhenThreeMinutesBalance() {
    }


    protected void queryWhenOneMinutesBalance() {

    }

    /**
     * Inner class, so it reads the enclosing service's isCommonVoiceCall flag and calls its
     * setCallStateStart.
     */
    class FreeOrderSubscriber extends NetSubscriber {

        public FreeOrderSubscriber(boolean showLoading) {
            super(showLoading);
        }

        @Override
        public void onFailed(String message) {
            if (isCommonVoiceCall){
                LogUtils.log("sss","hx call，(request uri)common voice call interface start, fail:"+message);
            }else {
                LogUtils.log("sss","hx call，(request uri)common video call interface start, fail:"+message);
            }
        }

        @Override
        public void onFailed(Throwable e) {

        }

        @Override
        public void onFailed(int errorCode, String message) {
            super.onFailed(errorCode, message);
            // For this one error code, the call state still moves to START, as it would on
            // success.
            if (errorCode == 440000041) {
                setCallStateStart();
            }
        }

        @Override
        public void onSuccess(BaseInfoModel baseInfoModel) {
            onOrderCreated((CallOrder) baseInfoModel);
        }

        public void onOrderCreated(CallOrder callOrder) {
            setCallStateStart();
            if (isCommonVoiceCall){
                LogUtils.log("sss","hx call，(request uri)voice interface start, success");
            }else {
                LogUtils.log("sss","hx call，(request uri)video interface start, success");
            }
        }

    }


    /**
     * Requires didiOrder to be non-null because it is dereferenced at once. Order type 2 maps to 1
     * and type 3 maps to 2; any other type stops the service without a billing request.
     */
    protected void endBill() {
        int orderType = 2;
        if (didiOrder.getOrder_type() == 2) {
            orderType = 1;
        } else if (didiOrder.getOrder_type() != 3) {
            stopService();
            return;
        }

        // A call never marked valid is closed, not billed; closeOrder gets the literal 1 along
        // with the mapped type.
        if (!isValidCall){
            LogUtils.log("sss","DIDI this is a unvalid didi order, do not transfer end interface, but need transfer close interface");
            OrderBillingManager.getInstance().closeOrder(BaseCallService.this,didiOrder.getOrder_no(),1,orderType);
            stopService();
        }else {
            LogUtils.log("sss","DIDI this is a valid didi order, transfer end interface");
            // Final copy so the anonymous listener can capture the mapped type.
            final int billOrderType = orderType;
            OrderBillingManager.getInstance().endBill(GuimiApplication.getInstance(),didiOrder.getOrder_no(), orderType, new OrderBillingManager.OnBillListener() {
                @Override
                public void onSuccess(BillingInfo billingInfo) {
                    LogUtils.log("sss","DIDI end bill : success，order creater is :"+didiOrder.getAiai_num());
                    //如果是买方，则发送礼物消息
                    String aiai_num = BaseCallService.didiOrder.getAiai_num();
                    // Only the order's creator sends the gift text; each result path calls
                    // stopService after the request completes.
                    if (AccountHandler.getInstance().getLoginUser().getAiaiNum().equals(aiai_num)) {
                        sendGiftText(billingInfo, billOrderType);
                    }
                    stopService();
                }

                @Override
                public void onFail(String message) {
                    LogUtils.log("sss","DIDI end bill : fail");
                    stopService();
                }
            });
        }
    }


    /**
     * Asks OrderBillingManager for the balance, passing whether an order exists, then posts
     * BalanceInsufficientEvent when the remaining time is strictly between 60 and 180. For
     * example, canCallTime 300 and callTime 150 leave 150, which posts; exactly 180 or 60 does
     * not. A failed request does nothing.
     */
    void getBalance(final boolean isByFirstLogin, final int orderType) {
        boolean haveDiDi;
        if (didiOrder != null) haveDiDi = true;
        else haveDiDi = false;

        OrderBillingManager.getInstance().getBillingBalance(this, orderType, haveDiDi, new OrderBillingManager.OnBillListener() {
            @Override
            public void onSuccess(BillingInfo billingInfo) {
                OrderBillingManager.getInstance().updateCanCallTime(billingInfo.getBalance());
                float remainingTime = canCallTime - callTime;
                if (remainingTime > 60 && remainingTime < 180) {
                    Log.i("Balance", "DIDI EventBus发送通知，要弹框提示");
                    EventBus.getDefault().post(new BalanceInsufficientEvent(true, orderType));
                }
            }

            @Override
            public void onFail(String message) {

            }
        });
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so both references are nulled to let
     * initTimer build new ones.
     */
    void clearTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    void startTimer() {
        try {
            if (mTimer != null && mTimerTask != null) {
                // Zero delay and a 1000 ms period, so the first tick runs at once.
                mTimer.schedule(mTimerTask, 0, 1000);
            }
        } catch (Exception e) {
        }
    }

    public void sendFreeDiDiMessage(int orderType) {
        // The format argument is the video label when orderType is 2 and the voice label
        // otherwise.
        String textContent = String.format(getString(R.string.didi_free_first_time), orderType == 2 ? "视频" : "语音");

        EMMessage giftMessage = Tools.createTextMessage(username,textContent);
        EMConversation conversationDialog = EMClient.getInstance().chatManager().getConversation(username);
        addMessageToConversation(conversationDialog, giftMessage);
    }

    private void sendGiftText(BillingInfo billingInfo, int type) {
        // The first-free notice and the gift are independent, so a billing result can produce
        // zero, one or two messages.
        if (billingInfo.getIs_first_free() > 0){
            //显示首冲免费的显示文案
            sendFreeDiDiMessage(type);
        }
        if (billingInfo.getCount() <= 0) {
            LogUtils.log("sss","DIDI do not send gift, because gift count is :"+billingInfo.getCount());
        } else {
            LogUtils.log("sss","DIDI send gift");
            //创建礼物消息
            String fromName = billingInfo.getFrom_nick_name();
            String toName = billingInfo.getTo_nick_name();
            String num = billingInfo.getCount() + "";
            String obj = billingInfo.getGift_name();

            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);

            try {
                // The body is the fallback shown by clients that cannot read gift attributes;
                // newer clients build the text from the template.
                String realText = "[礼物]您的版本暂不支持查看礼物消息，请升级到最新版本后查看。";
                message.addBody(new EMTextMessageBody(realText));
                message.setAttribute("type", 2);
                message.setAttribute("from", fromName);
                message.setAttribute("to", toName);
                message.setAttribute("count", num);
                // The placeholders {from}, {to}, {obj} and {count} match the attribute keys set
                // around this line.
                message.setAttribute("template", "{from}给{to}赠送了 {obj}×{count}");
                message.setAttribute("obj", obj);
                message.setAttribute("gift_id", billingInfo.getGift_id());
                message.setAttribute("gift_pic", billingInfo.getGift_pic());

                //创建消息接收方
                message.setTo(username);
                //创建会话框
                EMConversation conversationDialog = EMClient.getInstance().chatManager().getConversation(username);
                addMessageToConversation(conversationDialog, message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null message is ignored. NewVoiceCallEvent is posted right after sendMessage and again
     * from the status callback on success or error, so a sent message yields two events.
     */
    private void addMessageToConversation(EMConversation conversation, EMMessage message) {
        if (message != null) {
            addBasicAttribute(message);
            message.setMessageStatusCallback(new EMCallBack() {
                @Override
                public void onSuccess() {
                    // 通知提示
                    EventBus.getDefault().post(new NewVoiceCallEvent("", HXHelper.getAiaiNum(username)));
                }

                @Override
                public void onError(int code, String error) {
                    // 通知提示
                    EventBus.getDefault().post(new NewVoiceCallEvent("", HXHelper.getAiaiNum(username)));

                }

                @Override
                public void onProgress(int i, String s) {

                }
            });
            Log.i("EMCallBack","发送礼物消息");
            EMClient.getInstance().chatManager().sendMessage(message);

            // 通知提示
            EventBus.getDefault().post(new NewVoiceCallEvent("", HXHelper.getAiaiNum(username)));
        }
    }

    private void addBasicAttribute(EMMessage message) {
        message.setAttribute("send_user_vip", AccountHandler.getInstance().getLoginUser().getIsVip());
        message.setAttribute("send_user_gender", AccountHandler.getInstance().getLoginUser().getGender());
        // bubble_color is 1 only if PermissionUtil reports code 8192 present in the user's VIP
        // permissions.
        final boolean colorPermission = PermissionUtil.hasPermission(8192, AccountHandler.getInstance().getLoginUser().getVipPermission());
        message.setAttribute("bubble_color", colorPermission ? 1 : 0);
    }


    /**
     * Empty in this class, so endBill's result paths have no effect here unless a subclass
     * overrides it.
     */
    void stopService() {

    }


    /**
     * Applies only to plain calls: no order and a non-empty callOrderNo. Voice takes precedence
     * over video, and if neither flag is set, no request is made.
     */
    void startFreeOrderIfnormalCall() {
        if (didiOrder == null && StringUtils.isNotEmpty(callOrderNo)) {
            HxCallOrderProcessor processor = new HxCallOrderProcessor();
            if (isVoiceCall) {
                isCommonVoiceCall = true;
                processor.createHxVoiceCallOrder(callOrderNo, new FreeOrderSubscriber(false));
            } else if (isVideoCall) {
                isCommonVideoCall = true;
                processor.createHxVideoCallOrder(callOrderNo, new FreeOrderSubscriber(false));
            }
        }
    }


    /**
     * Uses the same guard as the start method. With no current order, or an order in any state
     * other than START, it only moves to CLOSE; a START order moves to END before its end request
     * is sent.
     */
    void closeFreeOrderIfnormalCall() {
        if (didiOrder == null && StringUtils.isNotEmpty(callOrderNo)) {
            SMCallOrder callOrder = SMCallOrderManager.getInstance().getCurrentOrder();
            if (callOrder == null) {
                setCallStateClose();
            } else {
                if (callOrder.state == SMCallOrder.State.START) {

                    setCallStateEnd();

                    HxCallOrderProcessor processor = new HxCallOrderProcessor();
                    if (isCommonVoiceCall) {
                        LogUtils.log("sss","hx call，(request uri)voice interface end");
                        processor.endHxVoiceOrder(callOrderNo, new NetSubscriber(false) {
                            @Override
                            public void onSuccess(BaseInfoModel baseInfoModel) {
                                handleEndCallResponse((EndCallResponse) baseInfoModel);
                            }

                            @Override
                            public void onFailed(String message) {

                            }

                            @Override
                            public void onFailed(Throwable e) {

                            }

                            public void handleEndCallResponse(EndCallResponse endCallResponse) {
                                // A gift message is sent only when the result reports a positive
                                // count and the static needPay is true.
                                if (endCallResponse.getResult().getCount() > 0&&needPay) {
                                    HxUtils.sendGiftMessageFromResponse(username, endCallResponse);
                                }
                            }
                        });
                    } else if (isCommonVideoCall) {
                        LogUtils.log("sss","hx call，(request uri)video interface end");
                        processor.endHxVideoOrder(callOrderNo, new NetSubscriber(false) {
                            @Override
                            public void onSuccess(BaseInfoModel baseInfoModel) {
                                handleEndCallResponse((EndCallResponse) baseInfoModel);
                            }

                            @Override
                            public void onFailed(String message) {

                            }

                            @Override
                            public void onFailed(Throwable e) {

                            }

                            public void handleEndCallResponse(EndCallResponse endCallResponse) {
                                if (endCallResponse.getResult().getCount() > 0&&needPay) {
                                    HxUtils.sendGiftMessageFromResponse(username, endCallResponse);
                                }
                            }
                        });
                    }
                }else{
                    setCallStateClose();
                }
            }
        }
    }


    void setCallStateConnected() {
        SMCallOrderManager.getInstance().updateState(SMCallOrder.State.CONNECTED);
    }

    void setCallStateStart() {
        SMCallOrderManager.getInstance().updateState(SMCallOrder.State.START);
    }

    void setCallStateEnd(){
        SMCallOrderManager.getInstance().updateState(SMCallOrder.State.END);
    }

    void setCallStateClose(){
        SMCallOrderManager.getInstance().updateState(SMCallOrder.State.CLOSE);
    }

    void checkFreeCallState(String peerAiaiNum, String ownAiaiNum, String orderNo, int callType) {
        // Passes 1 for a paid call and 2 for a free one.
        SMCallOrderManager.getInstance().checkFreeCallState(peerAiaiNum, ownAiaiNum, orderNo, callType, needPay ? 1 : 2);
    }
}
