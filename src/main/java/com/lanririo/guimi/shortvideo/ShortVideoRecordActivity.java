/*
 * Declares nothing but the public static isInVideoCall flag, shared through the class rather than
 * through any instance.
 */
package com.lanririo.guimi.shortvideo;

import com.lanririo.guimi.ui.BaseActivity;

/** The short-video recording screen; a video call holds the camera while it runs. */
public class ShortVideoRecordActivity extends BaseActivity {

    public static boolean isInVideoCall;
}
