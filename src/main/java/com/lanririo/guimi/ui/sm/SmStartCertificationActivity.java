/*
 * Certification screen under the sm title bar. One button sends the request through
 * CertificationPresenter, with a loading dialog until the presenter reports back. Success closes
 * the screen; failure shows the message and stays.
 */
package com.lanririo.guimi.ui.sm;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lanririo.guimi.R;
import com.lanririo.guimi.presenter.CertificationPresenter;
import com.lanririo.guimi.presenter.IView;
import com.lanririo.guimi.util.ToastUtil;

/** Sends the certification request; the server then reviews the user (status 1). */
@Route(path = "/sm/start_certification")
public class SmStartCertificationActivity extends BaseSmActionBarActivity implements IView {

    private CertificationPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sm_activity_start_certification);
        presenter = new CertificationPresenter(this, this);
        // Each tap sends a new request; the dialog opened here is closed by the callbacks.
        findViewById(R.id.submit_certification_btn).setOnClickListener(v -> {
            showSmDialog();
            presenter.submit();
        });
    }

    @Override
    protected String setTitle() {
        return getString(R.string.start_certification);
    }

    @Override
    public void requestSuccess() {
        hideDialog();
        // Closing the screen is the only sign of success shown here.
        finish();
    }

    @Override
    public void requestFail(String msg) {
        hideDialog();
        ToastUtil.show(this, msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter with the screen.
        presenter.destroy();
    }
}
