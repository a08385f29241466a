package com.lanririo.guimi.huanxin;

import android.content.Context;
import android.content.Intent;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.lanririo.guimi.obj.AccountInfo;
import com.lanririo.guimi.ui.AccountConflictDialogActivity;
import com.lanririo.guimi.util.LogUtils;

/**
 * The app's link to the chat service (Hyphenate): starts its client, logs the app's user in after
 * the app login, and turns the app's user numbers (aiai numbers) into chat user names and back.
 * When the service reports the account signed in on another device, the conflict dialog opens.
 */
public class HXHelper {

    /** A chat user name is the aiai number after this prefix. */
    private static final String USER_PREFIX = "aiai";

    public static void init(final Context context) {
        EMClient.getInstance().init(context, new EMOptions());
        EMClient.getInstance().addConnectionListener(new EMConnectionListener() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onDisconnected(int error) {
                if (error == EMError.USER_LOGIN_ANOTHER_DEVICE) {
                    context.startActivity(new Intent(context, AccountConflictDialogActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        });
    }

    /** Logs the app's user in to the chat service, with the chat password the server gave. */
    public static void login(AccountInfo user) {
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
        return aiaiNum == null ? null : USER_PREFIX + aiaiNum;
    }

    public static String getAiaiNum(String hxUserName) {
        return hxUserName != null && hxUserName.startsWith(USER_PREFIX)
                ? hxUserName.substring(USER_PREFIX.length()) : hxUserName;
    }
}
