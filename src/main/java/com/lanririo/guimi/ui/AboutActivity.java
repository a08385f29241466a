package com.lanririo.guimi.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanririo.guimi.R;
import com.lanririo.guimi.util.ChannelUtil;
import com.lanririo.guimi.util.SubpackageChangeSpectialManager;
import com.lanririo.guimi.util.Tools;

public class AboutActivity extends BaseActionBarActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_about);
        TextView vesion = (TextView) findViewById(R.id.txt_version);
        // The label is the version string resource with Tools.getVersionName(this) appended
        // directly, with no separator added here.
        vesion.setText(getString(R.string.version) + Tools.getVersionName(this));
        TextView cp = (TextView) findViewById(R.id.fa_copyright);
        cp.setText(SubpackageChangeSpectialManager.getInstance().getCopyright(this));
        if ((ChannelUtil.getChannel(this).equalsIgnoreCase("huawei_no_touch") || ChannelUtil.getChannel(this).equalsIgnoreCase("yinyongbao")) 
                && "com.lanririo.guimi.plus".equals("com.lanririo.guimi.sm")) {
            cp.setText(getString(R.string.app_copyright_sanxing));
        }
        initActionBar();
    }

    /**
     * Title bar mode 2 is used with the right button hidden, so the left button is the only
     * control that reaches onClick.
     */
    private void initActionBar() {
        getTitleBar().display(2);
        getTitleBar().getLeftButton().setOnClickListener(this);
        getTitleBar().getTitleText().setText(getString(R.string.about));
        getTitleBar().getRightButton().setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Compares by identity against the title bar's current left button, so only that exact
        // view closes the page.
        if (v == getTitleBar().getLeftButton()) {
            finish();
        }
    }

}
