/*
 * Gives every screen a waiting dialog, forwards permission results to EasyPermissions, hides the
 * soft keyboard on a touch outside the focused EditText, and posts a notification for a chat
 * message. hideDialog does nothing when no dialog shows.
 */
package com.lanririo.guimi.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.hyphenate.chat.EMMessage;
import com.lanririo.guimi.NotificationConfig;
import com.lanririo.guimi.R;
import com.lanririo.guimi.huanxin.HXHelper;
import com.lanririo.guimi.ui.widget.LoadingDialog;

import pub.devrel.easypermissions.EasyPermissions;

public class BaseActivity extends FragmentActivity {

    /** Hides the soft keyboard when a touch lands outside the focused input field. */
    protected boolean isNeedHideKeyboardAuto = true;

    private LoadingDialog smDialog;

    /** Shows the waiting dialog while a request runs. */
    public void showSmDialog() {
        // Built on first use and reused afterwards, so repeated calls show the same dialog rather
        // than stacking new ones.
        if (smDialog == null) {
            smDialog = new LoadingDialog(this, null);
        }
        smDialog.show();
    }

    public void hideDialog() {
        if (smDialog != null && smDialog.isShowing()) {
            smDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so that EasyPermissions can report it to this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View focus = getCurrentFocus();
        // Only a fresh press counts, so moves and lifts inside or outside the field do nothing.
        if (isNeedHideKeyboardAuto && ev.getAction() == MotionEvent.ACTION_DOWN && focus instanceof EditText) {
            Rect rect = new Rect();
            focus.getGlobalVisibleRect(rect);
            // Raw coordinates are screen-based, like the global rectangle; the event is still
            // dispatched afterwards, so the touched view receives it too.
            if (!rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /** A message that the open screen does not show: a notification tells of it. */
    public void notifyNewMessage(EMMessage message) {
        // The notification id comes from the message id's hash, so notifying one message again
        // replaces its notification while different messages stack.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_logo_white)
                .setContentTitle(getString(R.string.new_message_from, HXHelper.getAiaiNum(message.getFrom())))
                .setAutoCancel(true).setVibrate(NotificationConfig.getChatVibrate(this)).setSound(NotificationConfig.getChatSound(this));
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(message.getMsgId().hashCode(), builder.build());
    }
}
