/*
 * Defines the callbacks a request ends in: one of requestSuccess or requestFail per answer, while
 * the view is attached. The sub-interfaces add the getters that presenters read their input from
 * when a request is sent.
 */
package com.lanririo.guimi.presenter;

import android.net.Uri;

import com.lanririo.guimi.vo.sm.SmActivityImageInfo;

/** A screen that a presenter reports to. */
public interface IView {

    void requestSuccess();

    void requestFail(String msg);

    interface ILoginView extends IView {
        String getTel();

        String getPassword();
    }

    interface IPerfectInfoView extends IView {
        String getInvideCode();

        String getNickName();

        String getWx();

        String getQQ();

        /** "1" man, "0" woman. */
        String getSex();

        /**
         * Only the path part of the URI is used, turned into a local File for the upload.
         */
        Uri getAvatarUri();
    }

    interface IActiveImageView extends IView {
        void handleRusultInfo(SmActivityImageInfo activityImageInfo);

        /**
         * Sent as the type field of the activity image request.
         */
        int getType();
    }
}
