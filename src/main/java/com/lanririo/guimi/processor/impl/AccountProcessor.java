/*
 * Builds the form parameters for each account endpoint and posts them through NetUtils, using the
 * context it was made with. The answer goes to the handler the caller passed. Login and register
 * send phone and password; every other call starts from the access token and adds its own fields.
 */
package com.lanririo.guimi.processor.impl;

import android.content.Context;

import com.lanririo.guimi.util.net.NativeJsonHttpResponseHandler;
import com.lanririo.guimi.util.net.NetUtils;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

/** The server's account API. */
public class AccountProcessor {

    private final Context context;

    public AccountProcessor(Context context) {
        this.context = context;
    }

    public void login(NativeJsonHttpResponseHandler handler, String phone, String password) {
        // Same parameters as register; only the endpoint differs.
        post("user/login", phoneAndPassword(phone, password), handler);
    }

    public void register(NativeJsonHttpResponseHandler handler, String phone, String password) {
        post("user/register", phoneAndPassword(phone, password), handler);
    }

    /**
     * The avatar is attached last as a file part. If put throws FileNotFoundException there, the
     * text fields are already set but post is never reached.
     */
    public void perfectInformation(NativeJsonHttpResponseHandler handler, String token, String nickName, String sex,
                                   String inviteCode, String wx, String qq, File avatar) throws FileNotFoundException {
        RequestParams params = tokenParams(token);
        params.put("nick_name", nickName);
        params.put("sex", sex);
        params.put("invite_code", inviteCode);
        params.put("wx", wx);
        params.put("qq", qq);
        params.put("avatar", avatar);
        post("user/perfect_info", params, handler);
    }

    public void requestCertification(NativeJsonHttpResponseHandler handler, String token) {
        post("user/certification", tokenParams(token), handler);
    }

    public void getActivityImage(NativeJsonHttpResponseHandler handler, String token, int type) {
        RequestParams params = tokenParams(token);
        // The int goes in as a form field; for example, type 2 is sent as "2".
        params.put("type", type);
        post("activity/image", params, handler);
    }

    public void getUserTaskDetail(NativeJsonHttpResponseHandler handler, String token) {
        post("user/task_detail", tokenParams(token), handler);
    }

    public void getVipStatus(NativeJsonHttpResponseHandler handler, String token) {
        post("user/vip_status", tokenParams(token), handler);
    }

    /**
     * Returns fresh parameters on each call, so a caller can add fields without affecting any
     * other request.
     */
    private static RequestParams phoneAndPassword(String phone, String password) {
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("password", password);
        return params;
    }

    /**
     * The start of every token-authenticated call; callers add their own fields to the returned
     * object.
     */
    private static RequestParams tokenParams(String token) {
        RequestParams params = new RequestParams();
        params.put("access_token", token);
        return params;
    }

    /**
     * Every endpoint in this class goes through this one call, with the processor's context.
     */
    private void post(String api, RequestParams params, NativeJsonHttpResponseHandler handler) {
        NetUtils.post(context, api, params, handler);
    }
}
