/*
 * Certification entry screen: it shows an activity image fetched by ActivityImagePresenter, and a
 * button that opens the start-certification route and closes this screen. onCreate first sets the
 * title and button from the isChecking intent flag. onResume then overwrites them from the login
 * user's certification status, so the stored status wins whenever it is 1, 2 or 3.
 */
package com.lanririo.guimi.ui.sm;

import android.os.Bundle;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.presenter.ActivityImagePresenter;
import com.lanririo.guimi.presenter.IView.IActiveImageView;
import com.lanririo.guimi.ui.widget.XAADraweeView;
import com.lanririo.guimi.util.ARoutUtil;
import com.lanririo.guimi.util.ToastUtil;
import com.lanririo.guimi.vo.sm.SmActivityImageInfo;

@Route(path = "/sm/per_certification")
public class SmPerCertificationActivity extends BaseSmActionBarActivity implements IActiveImageView {

    @BindView(R.id.active_view)
    XAADraweeView activeView;
    @BindView(R.id.certification_btn)
    Button certificationBtn;

    /**
     * Built at construction with this activity as its IActiveImageView, before any view is bound.
     */
    private ActivityImagePresenter presenter = new ActivityImagePresenter(this);

    @Autowired
    public boolean isChecking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sm_activity_pre_certification);
        ButterKnife.bind(this);
        // Only the checking state is applied here; otherwise the default title and button text
        // stay until onResume.
        if (isChecking) {
            titleBar.setTitle("审核中");
            certificationBtn.setText("审核中");
            certificationBtn.setEnabled(false);
        }
        // The dialog shown here is hidden again by requestSuccess or requestFail.
        showSmDialog();
        presenter.requestActivityImage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen; a status other than 1, 2 or 3 leaves the title and
        // button as they were.
        switch (AccountHandler.getInstance().getLoginUser().getCertificteStatue()) {
            case 1://待审核
                titleBar.setTitle("审核中");
                certificationBtn.setText("审核中");
                certificationBtn.setEnabled(false);
                break;
            case 2://同意
                titleBar.setTitle("审核通过");
                certificationBtn.setText("审核通过");
                certificationBtn.setEnabled(true);
                break;
            case 3://拒绝
                titleBar.setTitle("审核失败");
                certificationBtn.setText("重新审核");
                certificationBtn.setEnabled(true);
                break;
        }
    }

    @Override
    protected String setTitle() {
        return getString(R.string.immediate_certificatiion);
    }

    @OnClick(R.id.certification_btn)
    public void onViewClicked() {
        ARoutUtil.navigate("/sm/start_certification");
        // finish after navigating, so this screen is not left on the back stack.
        finish();
    }

    @Override
    public void requestSuccess() {
        hideDialog();
    }

    @Override
    public void requestFail(String msg) {
        hideDialog();
        ToastUtil.show(this, msg);
    }

    @Override
    public void handleRusultInfo(SmActivityImageInfo activityImageInfo) {
        presenter.showActivityImage(activeView, activityImageInfo);
    }

    @Override
    public int getType() {
        return 7;
    }
}
