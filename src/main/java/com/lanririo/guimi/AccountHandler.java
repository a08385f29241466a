/*
 * Keeps the process's one session in an eagerly built singleton. login stores the access token and
 * user and signs that user in to the chat layer, and logout clears both before broadcasting
 * APP_EXIT. The remote session reads the token and user for its first line, and the Bluetooth
 * layer updates the user's status. The cart count and profile checks dereference loginUser, so
 * they need a logged-in user.
 */
package com.lanririo.guimi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lanririo.guimi.huanxin.HXHelper;
import com.lanririo.guimi.obj.AccountInfo;
import com.lanririo.guimi.util.ARoutUtil;

/** Holds the logged-in session: the login user and the server's access token. */
public class AccountHandler {

    private static final AccountHandler INSTANCE = new AccountHandler();

    private AccountInfo loginUser;
    private String accessToken;

    public static AccountHandler getInstance() {
        return INSTANCE;
    }

    public AccountInfo getLoginUser() {
        return loginUser;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** How many goods the login user has in the mall's cart. */
    public int getShoppingCartCount() {
        return loginUser.getShoppingCartCount();
    }

    /** Holds the session; with a user, that user is logged in to the chat service too. */
    public void login(String accessToken, AccountInfo loginUser) {
        // The token is kept even when the user is null, and then no chat login is attempted.
        this.accessToken = accessToken;
        this.loginUser = loginUser;
        if (loginUser != null) {
            HXHelper.login(loginUser);
        }
    }

    /** Ends the session; the open screens hear APP_EXIT. */
    public void logout(Context context) {
        accessToken = null;
        // Cleared before the broadcast, so screens that react to APP_EXIT already find no session.
        loginUser = null;
        context.sendBroadcast(new Intent("com.lanririo.guimi.action.APP_EXIT"));
    }

    public void setLoginUser(AccountInfo loginUser) {
        this.loginUser = loginUser;
    }

    /** A profile is complete with a nickname and an avatar. */
    public boolean isInfoComplete() {
        return !TextUtils.isEmpty(loginUser.getNickName()) && !TextUtils.isEmpty(loginUser.getAvartarUrl());
    }

    /** Whether the profile is complete; if it is not, the profile screen opens to complete it. */
    public boolean checkInfoComplete(Activity activity) {
        if (isInfoComplete()) {
            return true;
        }
        ARoutUtil.navigate("/sm/perfect_information");
        return false;
    }
}
