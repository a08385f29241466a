package com.lanririo.guimi.ui;

import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.widget.XAADraweeView;
import com.lanririo.guimi.vo.Userinfo;

/** Asks another user for a remote session (extras "radarMode", 1 from the radar, and "UserInfo"). */
public class RemoteAuthActivity extends BaseActionBarActivity {

    int radarMode;
    Userinfo userinfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_radar_user);
        findViewById(R.id.base_content).setBackgroundResource(R.color.radar_bg);
        showBackTitle(getString(R.string.remote_auth));
        radarMode = getIntent().getIntExtra("radarMode", 0);
        userinfo = getIntent().getParcelableExtra("UserInfo");
        ((TextView) findViewById(R.id.iru_tv_name)).setText(userinfo.getNickName());
        ((XAADraweeView) findViewById(R.id.iru_image_header)).setImageURI(Uri.parse(userinfo.getAvartarUrl()));
    }
}
