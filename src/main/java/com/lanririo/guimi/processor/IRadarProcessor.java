package com.lanririo.guimi.processor;

import com.lanririo.guimi.util.net.NativeJsonHttpResponseHandler;

/** The server's radar and mood lists. */
public interface IRadarProcessor {

    /**
     * One page (from 0) of other users' moods of a gender, with the label {@code tag} ("" for all):
     * {@code content} (the login user's own mood), {@code is_first}, {@code switch} and {@code list}.
     */
    void requestMoodList(NativeJsonHttpResponseHandler handler, String token, int pageIndex, int pageSize,
                         int genderType, String tag);
}
