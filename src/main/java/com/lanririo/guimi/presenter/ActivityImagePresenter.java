/*
 * Asks the server for the activity image of the type the view reports, sending the login user's
 * access token. When the answer arrives it passes the image URL to the view and then reports
 * success. Drawing the image into a widget is a separate call the view makes later, with the info
 * it received.
 */
package com.lanririo.guimi.presenter;

import android.net.Uri;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.GuimiApplication;
import com.lanririo.guimi.presenter.IView.IActiveImageView;
import com.lanririo.guimi.ui.widget.XAADraweeView;
import com.lanririo.guimi.vo.sm.SmActivityImageInfo;

import org.json.JSONObject;

/** Fetches the activity image of the screen's type and shows it. */
public class ActivityImagePresenter extends BasePresenter<IActiveImageView> {

    /**
     * The application instance serves as the context, so the presenter never holds the screen's
     * activity as its context.
     */
    public ActivityImagePresenter(IActiveImageView view) {
        super(GuimiApplication.getInstance(), view);
    }

    public void requestActivityImage() {
        processor.getActivityImage(new ResultHandler() {
            @Override
            protected void onResult(JSONObject result) {
                // A missing image_url gives an empty URL rather than a failure, because optString
                // does not throw.
                view.handleRusultInfo(new SmActivityImageInfo(result.optString("image_url")));
                view.requestSuccess();
            }
        }, AccountHandler.getInstance().getAccessToken(), view.getType());
    }

    public void showActivityImage(XAADraweeView imageView, SmActivityImageInfo info) {
        imageView.setImageURI(Uri.parse(info.getImageUrl()));
    }
}
