/*
 * Stateless static helpers shared across screens. They cover display and window setup, the soft
 * keyboard, network state, sharing files with other apps, how users are named and coloured, and
 * the forms of image addresses. Most take a Context or Activity from the caller, while
 * getUriForFile reaches the application object itself.
 */
package com.lanririo.guimi.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.hyphenate.chat.EMMessage;
import com.lanririo.guimi.GuimiApplication;
import com.lanririo.guimi.R;
import com.lanririo.guimi.util.net.ParamsUtils;
import com.lanririo.guimi.vo.NicknameRemarkManager;
import com.lanririo.guimi.vo.Userinfo;

import java.io.File;

public class Tools {

    public static String getVersionName(Context context) {
        try {
            // Returns an empty string, never null, when the package lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel: 10 dp
        // at density 2.75 is 27.5 + 0.5 = 28.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Fills the point with the default display's size in pixels, as Display.getSize reports it.
     */
    public static Point getScreenSize(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return size;
    }

    /** Official accounts (user type 1) and VIPs have their own nickname colours. */
    public static int getNickNameColor(Context context, int userType, boolean isVip) {
        // The official type wins over VIP: userType 1 with isVip true still gets the official
        // colour. The result is a resolved colour value, not a resource id.
        int color = userType == 1 ? R.color.nickname_official : isVip ? R.color.nickname_vip : R.color.text_dark;
        return ContextCompat.getColor(context, color);
    }

    public static void showSoftInput(Context context, EditText editText) {
        // Focus comes first, because the input method shows the keyboard for the focused view.
        editText.requestFocus();
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Lets the keyboard push the screen's content up instead of covering it. */
    public static void setupWindow(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /** A content Uri for one of the app's files that another app (the camera) may write. */
    public static Uri getUriForFile(File file) {
        GuimiApplication app = GuimiApplication.getInstance();
        // The authority is the package name plus .fileprovider and must match a provider declared
        // for the app; a file outside that provider's configured paths makes FileProvider throw
        // IllegalArgumentException.
        return FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", file);
    }

    /** Whether the video player can play here: it draws on a TextureView (Android 4.0, API 14). */
    public static boolean isPlaybackAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network the info is null, which is reported as unavailable.
        return info != null && info.isConnected();
    }

    /** The name a user is shown by: the remark name given, else the nickname, else the aiai number. */
    public static String getShowName(Context context, Userinfo user) {
        // The nickname is passed as the lookup's fallback; if the lookup still yields null or
        // empty, the aiai number is used.
        String name = NicknameRemarkManager.getInstance().getRemarkName(user.getAiaiNum(), user.getNickName());
        return StringUtils.isNotEmpty(name) ? name : user.getAiaiNum();
    }

    public static EMMessage createTextMessage(String toHxUserName, String text) {
        // Mind the argument order: the recipient comes first here, but the library takes the text
        // first.
        return EMMessage.createTxtSendMessage(text, toHxUserName);
    }

    /** A picture server address's small version ("/s" after the picture's name); other addresses as they are. */
    public static String convertImageUrl(String url) {
        // An address already ending in /s is left alone, so converting twice adds no second
        // suffix; values not starting with http, such as local paths, pass through unchanged.
        return url.startsWith("http") && !url.endsWith("/s") ? url + "/s" : url;
    }

    /** A user's head picture: the small version of the first of the picture list. */
    public static String getHeaderUrl(String picList) {
        // Takes the first comma-separated entry, appends /s and builds a server address: a list of
        // p1,p2 gives getImageUrl("p1/s").
        return ParamsUtils.getImageUrl(picList.split(",")[0] + "/s");
    }

    /** Lets the screen's content run under a see-through status bar. */
    public static void setImmersiveStatusBar(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /** Takes the soft keyboard off a closing screen. */
    public static void hideSoftInput(Activity activity) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }
}
