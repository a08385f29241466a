/*
 * Shows a user's VIP sign on a drawee view, asking Userinfo for both its visibility and its image.
 */
package com.lanririo.guimi.util;

import android.view.View;

import com.lanririo.guimi.ui.widget.XAADraweeView;
import com.lanririo.guimi.vo.Userinfo;

public class VipUtils {

    /** Shows the sign of a user's VIP kind, or hides it for a user who has none. */
    public static void setVipIcon(int isVip, int gender, XAADraweeView view) {
        view.setVisibility(Userinfo.isVipOrAngel(isVip) ? View.VISIBLE : View.GONE);
        // The image is assigned whether or not the view is shown.
        view.setImageURI(FrescoUtils.buildResourceUri(Userinfo.getSignResource(isVip)));
    }
}
