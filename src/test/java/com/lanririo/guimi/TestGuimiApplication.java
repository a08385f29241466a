package com.lanririo.guimi;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.routes.ARouter$$Group$$arouter;
import com.facebook.soloader.SoLoader;

/**
 * The host's part of the start-up, which a device does and Robolectric does not: SoLoader finds
 * no native library folder, and ARouter finds its own route tables by reading dex files.
 */
public class TestGuimiApplication extends GuimiApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        try {
            LogisticsCenter.addRouteGroupDynamic("arouter", new ARouter$$Group$$arouter());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
