/*
 * Extends WebViewClient only to hold one LoginListener, replaced on each setLoginListener call; no
 * page callback is overridden here.
 */
package com.lanririo.guimi.ui.widget;

import android.content.Context;
import android.webkit.WebViewClient;

/** A web page client that can tell its listener about a login. */
public class LoginWebViewClient extends WebViewClient {

    public interface LoginListener {
        void onLogin();
    }

    private LoginListener loginListener;

    public LoginWebViewClient(Context context) {
    }

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }
}
