/*
 * Sends and records chat messages through the Hyphenate EMClient. Both gift senders build the same
 * text message: a fallback body plus gift attributes, taken from a BillingInfo or from an
 * EndCallResponse result. The gift senders and sendMessage all pass through
 * sendMessageWithCallback. That helper adds the logged-in user's vip, gender and bubble
 * attributes, posts a NewVoiceCallEvent when sending succeeds or fails, and then sends.
 * sendCallRecordMessage never sends: it inserts a finished call-record message into the local
 * conversation and sends a broadcast about it.
 */
package com.lanririo.guimi.util;

import android.content.Context;
import android.content.Intent;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.event.NewVoiceCallEvent;
import com.lanririo.guimi.huanxin.HXHelper;
import com.lanririo.guimi.net.retrofit.bean.EndCallResponse;
import com.lanririo.guimi.vo.gson.BillingInfo;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class HxUtils {
    public static void sendGiftMessage(String toNum,BillingInfo info) {
        // The message is created outside the try block, but everything that reads info is inside
        // it, so a null info is caught and nothing is sent.
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        try{
            String from_nick_name = info.getFrom_nick_name();
            String to_nick_name = info.getTo_nick_name();
            // count is turned into a string attribute by concatenation.
            String count = info.getCount()+"";
            String gift_name = info.getGift_name();
            // The text body is the fallback shown by clients that cannot render gifts; the actual
            // gift data travels in the attributes.
            EMTextMessageBody textBody = new EMTextMessageBody(
                    "[礼物]您的版本暂不支持查看礼物消息，请升级到最新版本后查看。");
            message.addBody(textBody);
            message.setAttribute("type",2);
            message.setAttribute("from",from_nick_name);
            message.setAttribute("to",to_nick_name);
            message.setAttribute("count",count);
            // The template's placeholders {from}, {to}, {obj} and {count} match the attribute
            // names set around it.
            message.setAttribute("template","{from}给{to}赠送了 {obj}×{count}");
            message.setAttribute("obj",gift_name);
            message.setAttribute("gift_id",info.getGift_id());
            message.setAttribute("gift_pic",info.getGift_pic());
            message.setTo(toNum);
            EMConversation conversation = EMClient.getInstance().chatManager()
                    .getConversation(toNum);
            sendMessageWithCallback(conversation,message,toNum);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void sendGiftMessageFromResponse(String toNum, EndCallResponse result) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        try{
            // The gift fields come from the response's inner result; if it is null, the exception
            // is caught below.
            EndCallResponse.ResultBean info = result.getResult();
            String from_nick_name = info.getFrom_nick_name();
            String to_nick_name = info.getTo_nick_name();
            String count = info.getCount()+"";
            String gift_name = info.getGift_name();
            EMTextMessageBody textBody = new EMTextMessageBody(
                    "[礼物]您的版本暂不支持查看礼物消息，请升级到最新版本后查看。");
            message.addBody(textBody);
            message.setAttribute("type",2);
            message.setAttribute("from",from_nick_name);
            message.setAttribute("to",to_nick_name);
            message.setAttribute("count",count);
            message.setAttribute("template","{from}给{to}赠送了 {obj}×{count}");
            message.setAttribute("obj",gift_name);
            message.setAttribute("gift_id",info.getGift_id());
            message.setAttribute("gift_pic",info.getGift_pic());
            message.setTo(toNum);
            EMConversation conversation = EMClient.getInstance().chatManager()
                    .getConversation(toNum);
            sendMessageWithCallback(conversation,message,toNum);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * For messages that are already built; the sender attributes and the status callback are added
     * by sendMessageWithCallback.
     */
    public static void sendMessage(EMMessage message, String hxNum) {
        EMConversation conversation = EMClient.getInstance().chatManager()
                .getConversation(hxNum);
        sendMessageWithCallback(conversation, message, hxNum);
    }
    /**
     * 添加用户vip权限和性别权限
     */
    private static void addUserAttributes(EMMessage message) {
        // Runs on every send and reads the current login user each time, so a user must be logged
        // in.
        message.setAttribute("send_user_vip", AccountHandler.getInstance()
                .getLoginUser().getIsVip());
        message.setAttribute("send_user_gender", AccountHandler.getInstance()
                .getLoginUser().getGender());
        // bubble_color is 1 when PermissionUtil.hasPermission accepts 8192 for the user's vip
        // permission value, and 0 otherwise.
        int bubbleColor = PermissionUtil.hasPermission(8192,AccountHandler.getInstance()
                .getLoginUser().getVipPermission())?1:0;
        message.setAttribute("bubble_color",bubbleColor);

    }
    private static void sendMessageWithCallback(EMConversation conversation, EMMessage message,
                                                final String hxNum) {
        if (null != message) {
            addUserAttributes(message);
            // Success and error post the same event with the aiai number mapped from hxNum, so
            // subscribers hear about either outcome; progress is ignored.
            message.setMessageStatusCallback(new EMCallBack() {
                @Override
                public void onSuccess() {
                    EventBus.getDefault().post(new NewVoiceCallEvent("",
                            HXHelper.getAiaiNum(hxNum)));
                }

                @Override
                public void onError(int i, String s) {
                    EventBus.getDefault().post(new NewVoiceCallEvent("",
                            HXHelper.getAiaiNum(hxNum)));
                }

                @Override
                public void onProgress(int i, String s) {

                }

            });
            // The callback is attached before sendMessage so that every status change of this
            // message reaches it.
            EMClient.getInstance().chatManager().sendMessage(message);
        }
    }
    /**
     * @param fromHxNum 通话的用户
     * @param isSend    是否是对方发送的
     * @param callType  0 - 语音，1 - 视频，2 - yt
     */
    public static void sendCallRecordMessage(Context context,boolean isSend,int sendUserVip,int sendUserGender,String fromHxNum,int callType,int callTime){
        EMMessage message;
        if(!isSend){
            message = EMMessage.createSendMessage(EMMessage.Type.TXT);
            message.setTo(fromHxNum);
            message.setAttribute("send_user_vip", AccountHandler.getInstance()
                    .getLoginUser().getIsVip());
            message.setAttribute("send_user_gender", AccountHandler.getInstance().getLoginUser().getGender());
        } else{
            message =  EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            message.setFrom(fromHxNum);
            message.setAttribute("send_user_vip", sendUserVip);
            message.setAttribute("send_user_gender", sendUserGender);
        }
        // The final true creates the conversation if it is missing, so insertMessage always has a
        // target.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(fromHxNum, EMConversation.EMConversationType.Chat, true);
        // The seconds are split into h:m:s; for example, 3725 gives 1, 2 and 5, shown as
        // "01:02:05", and 125 gives "02:05" because the hour is dropped when it is zero.
        int second = callTime % 60;
        int minute = callTime % 3600 /60;
        int hour = callTime /3600 ;
        String secondStr = second<10?"0"+second:""+second;
        String minuteStr = minute<10?"0"+minute:""+minute;
        String hourStr = hour<10?"0"+hour:""+hour;
        String durationTimeStr = hour>0? hourStr+":"+minuteStr+":"+secondStr: minuteStr+":"+secondStr;
        EMTextMessageBody body = new EMTextMessageBody("约跳时长 "+durationTimeStr);
        // A callType other than 0, 1 or 2 sets no call-type flag.
        if(callType ==0)  {
            message.setAttribute("is_voice_call",true);
        } else if(callType==1){
            message.setAttribute("is_video_call",true);
        } else if(callType==2){
            message.setAttribute("is_yt_call",true);
        }
        message.addBody(body);
        // A random UUID id and SUCCESS status make the local record look like a delivered message,
        // since it never goes to the server.
        message.setMsgId(UUID.randomUUID().toString());
        message.setStatus(EMMessage.Status.SUCCESS);
        conversation.insertMessage(message);

        Intent intent = new Intent("com.lanririo.guimi.action.NEW_MESSAGE_RECEIVE");
        intent.putExtra("msgid", message.getMsgId());
        intent.putExtra("from", message.getFrom());
        // An ordered broadcast with no receiver permission, carrying the new message's id and
        // sender, announces the inserted record.
        context.sendOrderedBroadcast(intent, null);
    }

}
