/*
 * Shows a "more" settings screen about another user, currently one remark-name row. The Userinfo
 * arrives as a Parcelable extra under "user"; if it is missing, the activity finishes and onCreate
 * stops before building views. Tapping the row opens ProfileEditActivity, and onResume re-reads
 * the remark name so an edit shows up when the user returns.
 */
package com.lanririo.guimi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.widget.SimpleInfoItemView;
import com.lanririo.guimi.vo.NicknameRemarkManager;
import com.lanririo.guimi.vo.Userinfo;

/**
 * 关于他的详细信息界面 -》 更多
 */
public class OtherMoreActivity extends BaseActionBarActivity implements View.OnClickListener {

    private Userinfo userinfo;
    private SimpleInfoItemView remarkItemView; //备注名称
    private View dividerLine;


    public static Intent buildIntent(Context context, Userinfo userinfo) {
        Intent intent = new Intent(context, OtherMoreActivity.class);
        // The cast picks the Parcelable overload of putExtra; getDataFromIntent reads it back with
        // the same key.
        intent.putExtra("user", (Parcelable) userinfo);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_more);
        getDataFromIntent();
        if (userinfo == null) {
            // finish() only schedules closing, so this return keeps initView from running with no
            // user.
            return;
        }
        initView();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The remark comes from NicknameRemarkManager by the user's aiai number, with the nickname
        // passed as the second argument.
        remarkItemView.setItemMsg(getString(R.string.wl_remark_name), NicknameRemarkManager.getInstance().getRemarkName(userinfo.getAiaiNum(), userinfo.getNickName()));
    }

    private void getDataFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            userinfo = intent.getParcelableExtra("user");
        }
        if (userinfo == null) {
            finish();
        }
    }

    private void initView() {
        getTitleBar().display(2);
        getTitleBar().getLeftButton().setOnClickListener(this);
        getTitleBar().getTitleText().setText(getString(R.string.wl_user_set));

        remarkItemView = (SimpleInfoItemView) findViewById(R.id.aom_view_remark);
        remarkItemView.setItemMsg(getString(R.string.wl_remark_name), NicknameRemarkManager.getInstance().getRemarkName(userinfo.getAiaiNum(), userinfo.getNickName()));

        dividerLine = remarkItemView.findViewById(R.id.viic_line);
        // Hides the row's own divider line, found inside the item view.
        dividerLine.setVisibility(View.GONE);
    }

    private void initEvent() {
        remarkItemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_view:
                finish();
                break;
            case R.id.aom_view_remark: //备注名称
                // Passes the user and the value 11 to the profile editor.
                startActivity(ProfileEditActivity.buildIntent(this, userinfo, 11));
                break;
            default:
                break;
        }
    }
}
