/*
 * Starts the chat client with the given context and wires three paths. Received messages are
 * re-sent as ordered app broadcasts carrying their id and sender. A disconnect caused by a login
 * on another device opens the conflict dialog. The incoming-call broadcast opens a call screen,
 * chosen from the call's type and its caller's extension. That extension is read from the chat
 * service's current call session, so the receiver relies on the session being set while the call
 * rings. login belongs after init, and the name helpers map between app numbers and chat names by
 * the prefix.
 */
package com.lanririo.guimi.huanxin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMCallSession;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.obj.AccountInfo;
import com.lanririo.guimi.ui.AccountConflictDialogActivity;
import com.lanririo.guimi.ui.VideoCallActivity;
import com.lanririo.guimi.ui.VoiceCallActivity;
import com.lanririo.guimi.util.LogUtils;
import com.lanririo.guimi.vo.gson.DiDiOrder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The app's link to the chat service (Hyphenate): starts its client, logs the app's user in after
 * the app login, and turns the app's user numbers (aiai numbers) into chat user names and back.
 * When the service reports the account signed in on another device, the conflict dialog opens;
 * when a call to the user rings, its call screen opens.
 */
public class HXHelper {

    /** A chat user name is the aiai number after this prefix. */
    private static final String USER_PREFIX = "aiai";

    /** A video call screen is open. */
    public static boolean isVideoCalling;
    /** The voice call screen is open. */
    public static boolean isVoiceCallActivityAlive;

    /**
     * Each call registers a fresh message listener, connection listener and receiver; none of them
     * is removed here.
     */
    public static void init(final Context context) {
        EMClient.getInstance().init(context, new EMOptions());
        // Each message received goes out as the ordered new-message broadcast, as the call records do.
        EMClient.getInstance().chatManager().addMessageListener(new EMMessageListener() {
            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                for (EMMessage message : messages) {
                    Intent intent = new Intent("com.lanririo.guimi.action.NEW_MESSAGE_RECEIVE");
                    intent.putExtra("msgid", message.getMsgId());
                    intent.putExtra("from", message.getFrom());
                    // A null permission lets any receiver get it; being ordered, receivers take it
                    // one by one by priority and may stop it.
                    context.sendOrderedBroadcast(intent, null);
                }
            }
        });
        EMClient.getInstance().addConnectionListener(new EMConnectionListener() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onDisconnected(int error) {
                // Only a login on another device opens the dialog; every other disconnect code is
                // ignored here.
                if (error == EMError.USER_LOGIN_ANOTHER_DEVICE) {
                    // The flag is required because the context need not be an activity, and
                    // starting a screen from a non-activity context needs a new task.
                    context.startActivity(new Intent(context, AccountConflictDialogActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        });
        BroadcastReceiver incomingCallReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any type other than "video", a missing type included, opens the voice screen.
                Class<?> screen = "video".equals(intent.getStringExtra("type")) ? VideoCallActivity.class : VoiceCallActivity.class;
                DiDiOrder order = getDiDiOrder(screen == VideoCallActivity.class ? 3 : 2);
                if (order != null) { // its screen answers at once; its service asks the balance and bills the order
                    String from = intent.getStringExtra("from");
                    // The paid screen's intent comes from the screen's own builder with the order
                    // and the caller's chat name, so the plain extras below are not added.
                    context.startActivity((screen == VideoCallActivity.class ? VideoCallActivity.buildDiDiPassengerIntent(context, order, from)
                            : VoiceCallActivity.buildDiDiPassengerIntent(context, order, from)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return;
                }
                // A free call passes its order number, or null when the extension has none, beside
                // the caller's chat name and the incoming mark.
                context.startActivity(new Intent(context, screen).putExtra("username", intent.getStringExtra("from"))
                        .putExtra("isComingCall", true).putExtra("free_order_no", getFreeOrderNo())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        };
        IntentFilter filter = new IntentFilter(EMClient.getInstance().callManager().getIncomingCallBroadcastAction());
        // From Android 13 the receiver is registered as not exported, so broadcasts from other
        // apps don't reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(incomingCallReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(incomingCallReceiver, filter);
        }
    }

    /** The free order a ringing call came with: its caller's extension {"mode":1,"free_order_no":...}. */
    private static String getFreeOrderNo() {
        try {
            JSONObject ext = getCallExt();
            // E.g. {"mode":1,"free_order_no":"F1"} gives "F1"; mode 2, a missing session or
            // extension (read as {}, mode 0) gives null, and an extension that isn't JSON gives
            // null through the catch.
            return ext.optInt("mode") == 1 ? ext.optString("free_order_no", null) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /** The extension a ringing call's caller sent with it. */
    private static JSONObject getCallExt() throws JSONException {
        EMCallSession call = EMClient.getInstance().callManager().getCurrentCallSession();
        // A missing session or extension becomes an empty object, so both readers see mode 0 and
        // return null.
        return new JSONObject(call == null || call.getExt() == null ? "{}" : call.getExt());
    }

    /**
     * The paid order a ringing call came with: its caller's extension {"mode":2,"didi_order_no":...}. The caller calls
     * the order's buyer (buildDiDiDriverIntent), so the buyer is the login user; orderType is 2 voice, 3 video.
     */
    private static DiDiOrder getDiDiOrder(int orderType) {
        try {
            JSONObject ext = getCallExt();
            // Builds {"order_no":…, "aiai_num": login user's number, "order_type": 2 or 3} and
            // lets Gson fill the order from it; any mode but 2 yields null.
            return ext.optInt("mode") != 2 ? null : new Gson().fromJson(new JSONObject().put("order_no", ext.optString("didi_order_no"))
                    .put("aiai_num", AccountHandler.getInstance().getLoginUser().getAiaiNum()).put("order_type", orderType).toString(), DiDiOrder.class);
        } catch (JSONException e) {
            return null;
        }
    }

    /** Logs the app's user in to the chat service, with the chat password the server gave. */
    public static void login(AccountInfo user) {
        // The chat name is the prefixed aiai number; the result is only logged, with no retry on
        // failure.
        EMClient.getInstance().login(getHxUserName(user.getAiaiNum()), user.getHxPassword(), new EMCallBack() {
            @Override
            public void onSuccess() {
                LogUtils.log("HXHelper", "chat login ok");
            }

            @Override
            public void onError(int code, String message) {
                LogUtils.log("HXHelper", "chat login failed: " + code + " " + message);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    public static String getHxUserName(String aiaiNum) {
        // E.g. "123" gives "aiai123"; null stays null.
        return aiaiNum == null ? null : USER_PREFIX + aiaiNum;
    }

    public static String getAiaiNum(String hxUserName) {
        // E.g. "aiai123" gives "123"; null and names without the prefix come back unchanged.
        return hxUserName != null && hxUserName.startsWith(USER_PREFIX)
                ? hxUserName.substring(USER_PREFIX.length()) : hxUserName;
    }
}
