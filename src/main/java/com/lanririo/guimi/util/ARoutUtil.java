/*
 * Opens screens by route path through the ARouter library, with no extras or launch options.
 */
package com.lanririo.guimi.util;

import com.alibaba.android.arouter.launcher.ARouter;

public class ARoutUtil {

    /** Opens the screen registered under a route path. */
    public static void navigate(String path) {
        ARouter.getInstance().build(path).navigation();
    }
}
