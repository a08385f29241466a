/*
 * Posts a certification request with the stored access token. On success it replaces the stored
 * login user with the "user" object of the result, then tells the view.
 */
package com.lanririo.guimi.presenter;

import android.content.Context;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.obj.AccountInfo;

import org.json.JSONException;
import org.json.JSONObject;

/** Asks the server to certify the login user and keeps the status it returns. */
public class CertificationPresenter extends BasePresenter<IView> {

    public CertificationPresenter(Context context, IView view) {
        super(context, view);
    }

    public void submit() {
        processor.requestCertification(new ResultHandler() {
            @Override
            protected void onResult(JSONObject result) throws JSONException {
                // If "user" is missing, getJSONObject throws before setLoginUser runs. The stored
                // user then stays as it was, and the view gets the generic failure.
                AccountHandler.getInstance().setLoginUser(AccountInfo.parse(result.getJSONObject("user")));
                view.requestSuccess();
            }
        }, AccountHandler.getInstance().getAccessToken());
    }
}
