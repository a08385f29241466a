package com.lanririo.guimi;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.backends.pipeline.Fresco;

public class GuimiApplication extends Application {

    private static GuimiApplication instance;

    public static GuimiApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Fresco.initialize(this);
        ARouter.init(this);
    }
}
