/*
 * Login and registration post the view's phone and password to different endpoints but share one
 * SessionHandler. That handler stores the returned access token and user in AccountHandler and
 * reports success. Phone and password are read from the view at the moment the method is called.
 */
package com.lanririo.guimi.presenter;

import android.content.Context;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.obj.AccountInfo;
import com.lanririo.guimi.presenter.IView.ILoginView;

import org.json.JSONException;
import org.json.JSONObject;

/** Logs in, or registers, with the screen's phone and password and holds the session. */
public class LoginPresenter extends BasePresenter<ILoginView> {

    public LoginPresenter(Context context, ILoginView view) {
        super(context, view);
    }

    public void login() {
        processor.login(new SessionHandler(), view.getTel(), view.getPassword());
    }

    public void register() {
        processor.register(new SessionHandler(), view.getTel(), view.getPassword());
    }

    private class SessionHandler extends ResultHandler {
        @Override
        protected void onResult(JSONObject result) throws JSONException {
            // Both arguments are evaluated before login runs. If access_token or user is missing,
            // the JSONException skips the login call entirely and nothing is stored.
            AccountHandler.getInstance().login(result.getString("access_token"),
                    AccountInfo.parse(result.getJSONObject("user")));
            view.requestSuccess();
        }
    }
}
