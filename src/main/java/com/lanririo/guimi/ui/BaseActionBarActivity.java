/*
 * Wraps every screen's layout in a shared frame with a title bar above a content container, so
 * setContentView must run before getTitleBar or showBackTitle.
 */
package com.lanririo.guimi.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.widget.TitleBar;

/** An activity whose content sits below the app's own title bar. */
public class BaseActionBarActivity extends BaseActivity {

    private TitleBar titleBar;

    @Override
    public void setContentView(int layoutResID) {
        // The frame is inflated in place of the given layout, which is then added into
        // base_content below the bar.
        super.setContentView(R.layout.activity_base_action_bar);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        ViewGroup content = (ViewGroup) findViewById(R.id.base_content);
        LayoutInflater.from(this).inflate(layoutResID, content, true);
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    /** The plain bar: a back button that closes the screen, and the title. */
    protected void showBackTitle(CharSequence title) {
        titleBar.display(2);
        titleBar.getTitleText().setText(title);
        titleBar.getLeftButton().setOnClickListener(v -> finish());
    }
}
