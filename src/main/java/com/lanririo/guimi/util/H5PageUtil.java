package com.lanririo.guimi.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.WebView;

import com.lanririo.guimi.GuimiApplication;
import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.ChatActivity;
import com.lanririo.guimi.ui.TreasureDetailActivity;
import com.lanririo.guimi.ui.UserInfoActivity;
import com.lanririo.guimi.ui.widget.ComDialog;
import com.lanririo.guimi.vo.Userinfo;

/**
 * Description : H5页面工具类
 */
public class H5PageUtil {

    //淘宝支付成功页的部分path
    private static String payResultPath = "//h5.m.taobao.com/trade/paySuccess";
    //淘宝h5页面的部分host
    private static String taobaoMobileHost = "//m.taobao.com/";
    //手淘网页端首页的部分path
    private static String taobaoIndexPath = "//www.taobao.com/index.php";
    //手机淘宝包名
    private static String taobaoPackageName = "com.taobao.taobao";

    /**
     * 处理要打开的url
     *
     * @param systemVersion 为1时按淘宝页面的规则处理
     * @param pageUrl       页面url
     * @param view          加载页面的webView
     * @param openUrl       要打开的url
     */
    public static void handleOpenUrl(int systemVersion, String pageUrl, WebView view, String openUrl) {
        // Logs every URL before dispatch; a null openUrl fails on the startsWith or contains call
        // that follows.
        LogUtils.log("H5PageUtil", openUrl);
        switch (systemVersion) {
            case 1:
                // In mode 1, a URL that does not start with "http" reaches the break without
                // loading anything.
                if (openUrl.startsWith("http")) {
                    if (pageUrl != null && pageUrl.contains("taobao.com")) {
                        //当前页面是淘宝的h5页
                        if (isTaobaoPayUrl(openUrl) || isTaobaoUrl(openUrl)) {

                            // Instead of following openUrl, the current pageUrl is loaded again,
                            // and only if the view is not already showing it; break leaves the
                            // switch, so the loadUrl below is skipped.
                            loadUrlIfChanged(view, pageUrl);
                            break;

                        } else if (isDownloadUrl(openUrl)) {
                            //是下载链接，不做处理
                            break;
                        }
                    }
                    // Reached for any http URL when the current page is not on taobao.com, or when
                    // the target is neither a taobao link nor a download.
                    view.loadUrl(openUrl);
                }
                break;
            default:
                // Matched with contains, not startsWith, so the scheme text may appear anywhere in
                // the URL.
                if (openUrl.contains("aifunsaiai://openpage.chat?aiaiNum=")) {
                    String aiaiNum = openUrl.substring(openUrl.indexOf("=") + 1);
                    if (!TextUtils.isEmpty(aiaiNum)) {
                        Intent intent = new Intent(GuimiApplication.getInstance(), ChatActivity.class);
                        Userinfo userinfo = new Userinfo();
                        userinfo.setAiaiNum(aiaiNum);
                        // The key is Userinfo's simple class name, and the cast makes putExtra
                        // store the object as a Parcelable.
                        intent.putExtra(Userinfo.class.getSimpleName(), (Parcelable) userinfo);
                        // Required because the activity is started from the application context
                        // rather than from an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        GuimiApplication.getInstance().startActivity(intent);
                    }
                } else if (openUrl.contains("aifunsaiai://openpage.user?aiaiNum=")) {
                    // Unlike the chat branch, this reads the value as a proper query parameter.
                    String aiaiNum = Uri.parse(openUrl).getQueryParameter("aiaiNum");
                    if (!TextUtils.isEmpty(aiaiNum)) {
                        Intent infoIntent = new Intent(GuimiApplication.getInstance(), UserInfoActivity.class);
                        Userinfo userinfo = new Userinfo();
                        userinfo.setAiaiNum(aiaiNum);
                        infoIntent.putExtra(UserInfoActivity.EXTRA_USER_INFO, (Parcelable) userinfo);
                        infoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        GuimiApplication.getInstance().startActivity(infoIntent);
                    }
                } else if (openUrl.contains("aifunsaiai://openpage.goods?goods_id=")) {
                    // goods_id is not checked, so a missing parameter gives a null extra;
                    // goods_fight_id is set to an empty string.
                    String goods_id = Uri.parse(openUrl).getQueryParameter("goods_id");

                    Intent intent = new Intent(GuimiApplication.getInstance(), TreasureDetailActivity.class);
                    intent.putExtra("goods_fight_id", "");
                    intent.putExtra("goods_id", goods_id);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    GuimiApplication.getInstance().startActivity(intent);
                } else if (openUrl.contains("aifunsaiai://openpage.goods?goods_fight_id=")) {
                    String goods_fight_id = Uri.parse(openUrl).getQueryParameter("goods_fight_id");

                    Intent intent = new Intent(GuimiApplication.getInstance(), TreasureDetailActivity.class);
                    intent.putExtra("goods_fight_id", goods_fight_id);
                    intent.putExtra("goods_id", "");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    GuimiApplication.getInstance().startActivity(intent);
                } else {
                    // Any other URL, including plain http links, is loaded in the view.
                    view.loadUrl(openUrl);
                }
                break;
        }
    }


    /**
     * 在访问的url不等于之前的url时加载网页
     *
     * @param view 加载页面的webview
     * @param url  要加载的url
     */
    private static void loadUrlIfChanged(WebView view, String url) {
        if (view == null || url == null) {
            return;
        }
        // Comparing with the view's current URL stops the page that is already shown from loading
        // again.
        if (!url.equals(view.getUrl())) {
            view.loadUrl(url);
        }
    }

    /**
     * 淘宝支付成功页是否正在加载
     *
     * @param openUrl 要打开的url
     * @return true - 是淘宝支付成功页的url，false - 不是淘宝支付成功页的url
     */
    private static boolean isTaobaoPayUrl(String openUrl) {
        Uri uri = Uri.parse(openUrl);
        // Both checks must pass: the parsed host must contain taobao.com, and the whole string
        // must contain the pay-success path.
        return uri.getHost().contains("taobao.com") && openUrl.contains(payResultPath);
    }

    /**
     * 当前页面是否是淘宝的页面
     *
     * @param url 当前页面的url
     * @return true - 是淘宝页面的url，false - 不是淘宝页面的url
     */
    private static boolean isTaobaoUrl(String url) {
        return (url != null && url.contains(taobaoMobileHost)) || (url != null && url.contains(taobaoIndexPath));

    }

    /**
     * 是否是下载页
     *
     * @param openUrl 要打开的地址
     * @return true - 是下载页，false - 不是下载页
     */
    private static boolean isDownloadUrl(String openUrl) {
        // "download" is matched case-insensitively anywhere in the URL, while ".apk" must be the
        // exact lowercase ending.
        return !TextUtils.isEmpty(openUrl) && (openUrl.toLowerCase().contains("download") || openUrl.endsWith(".apk"));
    }

    /**
     * 提示跳转到淘宝客户端
     *
     * @param context 上下文
     * @param pageUrl 当前页面的url
     */
    public static void showOpenTaobaoDialog(final Context context,
                                            final String pageUrl) {
        boolean isInstallTaobao = false;
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, which
            // is how installation is detected.
            context.getPackageManager().getPackageInfo(
                    taobaoPackageName,
                    PackageManager.GET_ACTIVITIES);
            isInstallTaobao = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstallTaobao = false;
            e.printStackTrace();
        }
        // The dialog appears only when the app is installed and the current page is on taobao.com;
        // otherwise nothing happens.
        if (isInstallTaobao && pageUrl != null && pageUrl.contains("taobao.com")) {
            //打开的是淘宝页面，并且手机已安装手机淘宝

            final ComDialog dialog = new ComDialog(context, context.getString(R.string.is_go_to_taobao), "",
                    0,
                    context.getString(R.string.cancel),
                    context.getString(R.string.ok),
                    true);
            dialog.setOnCommonDialogClickListener(new ComDialog.OnCommonDialogClickListener() {
                @Override
                public void onCancelClick() {
                    dialog.dismiss();
                }

                @Override
                public void onConfirmClick() {
                    dialog.dismiss();
                    // A VIEW intent limited with setPackage, so only that app is asked to open the
                    // page URL.
                    Intent intent = new Intent("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(pageUrl);
                    intent.setData(content_url);
                    intent.setPackage(taobaoPackageName);
                    context.startActivity(intent);
                }
            });
            dialog.show();


        }

    }
}
