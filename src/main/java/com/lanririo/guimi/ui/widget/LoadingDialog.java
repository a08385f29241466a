/*
 * Shows a loading-tip dialog whose message comes from the constructor argument when the dialog is
 * created, and can be replaced later with updateTitle. Only non-empty strings are applied, so
 * otherwise the layout's own text stays.
 */
package com.lanririo.guimi.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanririo.guimi.R;
import com.lanririo.guimi.util.StringUtils;

/**
 * 加载提示对话框
 */
public class LoadingDialog extends BaseDialog {
    private String title;

    private TextView titleView;
    private RelativeLayout layout;

    public LoadingDialog(Context context, String title) {
        super(context);
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_loading_tip);

        initView();
    }

    private void initView() {
        layout = (RelativeLayout) findViewById(R.id.layout_loading_tip);
        // The tip container is made visible in code whatever its visibility is in the layout.
        layout.setVisibility(View.VISIBLE);

        titleView = (TextView) findViewById(R.id.title);
        // A null or empty title leaves the layout's default text in place.
        if (StringUtils.isNotEmpty(title)) {
            titleView.setText(title);
        }
    }

    public void updateTitle(String title) {
        // Before onCreate, titleView is null, so a call does nothing. The title field is also left
        // unchanged, so the dialog still shows the constructor's title once it is created.
        if (StringUtils.isNotEmpty(title) && titleView != null) {
            titleView.setText(title);
        }
    }
}
