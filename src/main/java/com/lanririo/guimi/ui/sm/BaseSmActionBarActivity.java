/*
 * Gives each sm screen the shared title bar once its layout is set. The title bar is set up inside
 * setContentView, and ARouter injects the screen's routed fields in onCreate.
 */
package com.lanririo.guimi.ui.sm;

import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lanririo.guimi.ui.BaseActionBarActivity;
import com.lanririo.guimi.ui.widget.TitleBar;

/** An sm screen under a title bar with a back button and the title the screen gives. */
public abstract class BaseSmActionBarActivity extends BaseActionBarActivity {

    protected TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the ARouter-annotated fields of the subclass from the launching intent.
        ARouter.getInstance().inject(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout must be in place before getTitleBar can find the bar.
        super.setContentView(layoutResID);
        titleBar = getTitleBar();
        titleBar.display(2);
        // Calls the subclass's setTitle during setContentView, so that override must not rely on
        // fields set later in onCreate.
        titleBar.setTitle(setTitle());
        titleBar.getLeftButton().setOnClickListener(v -> finish());
    }

    /** The screen's title. */
    protected abstract String setTitle();
}
