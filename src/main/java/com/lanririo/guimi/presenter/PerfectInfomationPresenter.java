/*
 * Collects the profile fields and the avatar from the view and posts them with the stored token.
 * On success it replaces the stored login user with the one the server returns. The avatar is
 * added as a file part, so a path that names no readable file fails before any request is sent.
 */
package com.lanririo.guimi.presenter;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.GuimiApplication;
import com.lanririo.guimi.R;
import com.lanririo.guimi.obj.AccountInfo;
import com.lanririo.guimi.presenter.IView.IPerfectInfoView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;

/** Sends the completed profile, with the cropped avatar, and keeps the user the server returns. */
public class PerfectInfomationPresenter extends BasePresenter<IPerfectInfoView> {

    public PerfectInfomationPresenter(IPerfectInfoView view) {
        super(GuimiApplication.getInstance(), view);
    }

    public void submit() {
        // The processor throws FileNotFoundException while building the parameters, which happens
        // before it posts.
        try {
            processor.perfectInformation(new ResultHandler() {
                        @Override
                        protected void onResult(JSONObject result) throws JSONException {
                            AccountHandler.getInstance().setLoginUser(AccountInfo.parse(result.getJSONObject("user")));
                            view.requestSuccess();
                        }
                    }, AccountHandler.getInstance().getAccessToken(), view.getNickName(), view.getSex(),
                    view.getInvideCode(), view.getWx(), view.getQQ(), new File(view.getAvatarUri().getPath()));
        } catch (FileNotFoundException e) {
            // Reported through the same requestFail callback as server errors, so the view handles
            // a single failure path.
            view.requestFail(context.getString(R.string.error_avatar_file));
        }
    }
}
