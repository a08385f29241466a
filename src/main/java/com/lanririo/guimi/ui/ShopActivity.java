/*
 * Shows a shop inside a WebView and steers where it navigates. onCreate loads a fixed fallback
 * shop address. onStart asks ShopProcessor for the server's shop URL, which ShopHandler stores in
 * currentUrl and loads, and offers to open that URL in the Taobao app when it is installed.
 * currentUrl is shared by the WebViewClient, reload and the dialog: while it points at a
 * taobao.com page, payment-success and home-page links send the view back to it, and download
 * links are blocked. The back key walks the WebView history before it leaves the screen.
 */
package com.lanririo.guimi.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.processor.impl.ShopProcessor;
import com.lanririo.guimi.ui.widget.ComDialog;
import com.lanririo.guimi.ui.widget.LoginWebViewClient;
import com.lanririo.guimi.util.LogUtils;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers the setJavaScriptEnabled call in onCreate.
 */
@SuppressLint("SetJavaScriptEnabled")
/**
 * 购物页面
 */
public class ShopActivity extends BaseActionBarActivity implements View.OnKeyListener, LoginWebViewClient.LoginListener {

    private WebView webView;

    private LoginWebViewClient loginWebViewClient;
    private WebChromeClient chromeClient;
    private ProgressBar progressBar;

    private Context context;

    private ShopProcessor processor;
    JsonHttpResponseHandler dataHandler;

    private boolean taobaoInstalled;
    private String tradeSuccessPath = "//h5.m.taobao.com/trade/paySuccess";//支付成功的url的路径
    private String taobaoHomePath = "//m.taobao.com/";
    private String taobaoIndexPath = "//www.taobao.com/index.php";
    private String taobaoShortLink = "https://s.click.taobao.com/YQF1qtx";
    private String taobaoPackage = "com.taobao.taobao";
    private String shopCardPath = "h5.m.taobao.com/weapp/view_page.htm?page=shop/card&userId=13200968&weapp_encode=1";//淘宝申请购物卡的url
    private String shopUrl = "https://s.click.taobao.com/tccPJxw";
    /**
     * Starts as the fallback shop address and is replaced by the server URL in ShopHandler, even
     * with an empty string when the result has no url.
     */
    private String currentUrl = shopUrl;
    private int pageState = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        loginWebViewClient = new LoginWebViewClient(context);
        chromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
            }
        };
        setContentView(R.layout.fragment_web);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        webView = (WebView) findViewById(R.id.web_view);
        //设置支持JavaScript
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webSettings.setSupportZoom(true);
        // LOAD_NO_CACHE, so every page load goes to the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.log("BaseActivity", url);
                System.out.println("taobao url = \"" + url + "\"");
                if (url.startsWith("http")) {

                    String taobao = "taobao.com";
                    // The rules below apply only while currentUrl is a taobao.com page; otherwise
                    // every http link is simply loaded.
                    if(currentUrl != null && currentUrl.contains(taobao) ) {
                        if (isTradeSuccess(url) || isTaobaoHomePage(url)) {
                            //刷新页面
                            reload();
                            return true;
                        } else if(isDownloadUrl(url)) {
                            // Download links are swallowed: nothing loads and no download starts.
                            return true;
                        } else if(url.contains(shopCardPath)) {
                            reload();
                            return true;
                        }
                    }
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Clears the bar 200 ms after the page finishes, so the full bar stays visible
                // briefly before it resets.
                progressBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(0);
                    }
                }, 200);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                progressBar.setProgress(newProgress);
            }
        });
        webView.setOnKeyListener(this);
        loginWebViewClient.setLoginListener(this);
        // The fallback address loads first; the server URL requested in onStart may replace it.
        webView.loadUrl(shopUrl);
        initTitleBar();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the URL request and the app dialog repeat each time the screen
        // returns to the foreground.
        processor = new ShopProcessor(this);
        dataHandler = new ShopHandler();
        processor.requestShopUrl(dataHandler, AccountHandler.getInstance().getAccessToken());
        // Called before the response arrives, with currentUrl still holding its previous value;
        // ShopHandler calls it again after a non-empty URL, and the isShowing check keeps a second
        // dialog from stacking.
        showTaobaoChooceDialog();
    }

    @Override
    public void onLogin() {

    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        boolean consumed = false;
        // Only the key-down of Back is examined; returning false when there is no history lets the
        // activity handle Back and close.
        if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack();
                consumed = true;
            }
        }
        return consumed;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
    }

    ComDialog dialog;
    private void showTaobaoChooceDialog() {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent. A present
            // package must also resolve a VIEW intent to default-category activities, or it counts
            // as not installed.
            taobaoInstalled = true;
            getPackageManager().getPackageInfo("com.taobao.taobao", PackageManager.GET_ACTIVITIES);//此包名是淘宝
            {
                Intent viewIntent = new Intent("android.intent.action.VIEW");
                viewIntent.setPackage(taobaoPackage);
                List<ResolveInfo> rinfo = getPackageManager().queryIntentActivities(viewIntent, PackageManager.MATCH_DEFAULT_ONLY);
                if (rinfo == null || rinfo.size() == 0) {
                    taobaoInstalled = false;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            taobaoInstalled = false;
        }
        // The dialog is offered only for a taobao.com currentUrl and only when no dialog from this
        // activity is showing.
        if (taobaoInstalled && currentUrl != null && currentUrl.contains("taobao.com")) {
            if (dialog == null || !dialog.isShowing()) {
                dialog = new ComDialog(this, getString(R.string.is_go_to_taobao), "", 0,
                        getString(R.string.cancel), getString(R.string.ok), true);
                dialog.setOnCommonDialogClickListener(new ComDialog.OnCommonDialogClickListener() {
                    @Override
                    public void onCancelClick() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirmClick() {
                        dialog.dismiss();
                        // Opens currentUrl directly in the app package; any failure to start it is
                        // ignored and the WebView stays as it is.
                        try {
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent.setData(Uri.parse(currentUrl));
                            intent.setPackage(taobaoPackage);
                            startActivity(intent);

                        } catch (Exception e) {
                        }
                    }
                });
                dialog.show();
            }
        }
    }

    class ShopHandler extends JsonHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            try {
                // Only ret == 0 with a result object changes anything; any other ret or a missing
                // result leaves the current page as it is.
                if (response.has("ret") && response.getInt("ret") == 0) {
                    if (response.has("result")) {
                        JSONObject result = response.getJSONObject("result");
                        // optString yields an empty string when url is absent; that empty value is
                        // kept in currentUrl, so a later reload asks the server again.
                        currentUrl = result.optString("url");
                        if (!TextUtils.isEmpty(currentUrl)) {
                            // Skips reloading when the WebView already shows this URL.
                            if (!currentUrl.equals(webView.getUrl())) {
                                webView.loadUrl(currentUrl);
                            }
                            showTaobaoChooceDialog();
                        } else {
                            // An empty URL is routed to the JSON onFailure overload with a null
                            // throwable, which loads the fallback shop address.
                            onFailure(statusCode, headers, null, response);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            // Both failure overloads fall back to the fixed shop address, whatever the error.
            webView.loadUrl(shopUrl);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            webView.loadUrl(shopUrl);
        }
    }

    /**
     * Loads currentUrl only when it differs from the page shown. When currentUrl is empty and a
     * processor exists, it first requests the URL again, and ShopHandler loads the answer when it
     * arrives.
     */
    private void reload() {
        if (webView != null) {
            if(TextUtils.isEmpty(currentUrl) && processor != null) {
                processor.requestShopUrl(dataHandler, AccountHandler.getInstance().getAccessToken());
            }
            if (currentUrl != null && !currentUrl.equals(webView.getUrl())) {
                webView.loadUrl(currentUrl);
            }
        }
    }

    private boolean isTradeSuccess(String tradeUrl) {
        Uri uri = Uri.parse(tradeUrl);
        List<String> paths = uri.getPathSegments();
        // Rebuilds "//host/path" without scheme or query and prefix-matches it against
        // tradeSuccessPath. Host h5.m.taobao.com with path segments trade and paySuccess.htm gives
        // //h5.m.taobao.com/trade/paySuccess.htm, which matches.
        return uri.getHost().contains("taobao.com")
                && ("//" + uri.getHost() + "/" + TextUtils.join("/", paths)).startsWith(tradeSuccessPath);
    }

    private boolean isTaobaoHomePage(String homeUrl) {

        // These are plain substring tests, so the paths also match when they appear anywhere in
        // the URL, including the query.
        return (homeUrl != null && homeUrl.contains(taobaoHomePath))
                || (homeUrl != null && homeUrl.contains(taobaoIndexPath));
    }

    private boolean isDownloadUrl(String url) {
        // "download" is matched case-insensitively anywhere in the URL, while the .apk suffix is
        // case-sensitive and must end the string, so a query after it defeats the check.
        return !TextUtils.isEmpty(url) && (url.toLowerCase().contains("download") || url.endsWith(".apk"));
    }

    /**
     * 初始化titlebar
     */
    private void initTitleBar() {
        getTitleBar().display(2);
        getTitleBar().getLeftButton().setTag(0);
        getTitleBar().getLeftButton().setOnClickListener(new TitleBarClickListener());
        getTitleBar().getTitleText().setText(getString(R.string.mall));
        getTitleBar().getRightButton().setVisibility(View.GONE);
    }

    class TitleBarClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Tints the left title text before finishing, as visible feedback for the click.
            getTitleBar().getLeftText().setTextColor(getResources().getColor(R.color.titlebar_clicked_white));
            finish();
        }
    }

}
