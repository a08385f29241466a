/*
 * Register screen. It hands the phone and password to LoginPresenter through the ILoginView
 * getters and reacts to the presenter's callbacks. A loading dialog spans each request. On success
 * it resets the task to the main screen and then opens the profile-completion route.
 */
package com.lanririo.guimi.ui.sm;

import android.os.Bundle;
import android.widget.EditText;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lanririo.guimi.R;
import com.lanririo.guimi.presenter.IView.ILoginView;
import com.lanririo.guimi.presenter.LoginPresenter;
import com.lanririo.guimi.util.ARoutUtil;
import com.lanririo.guimi.util.ToastUtil;

/** Registers a phone and password, then opens the profile to complete. */
@Route(path = "/sm/register")
public class SmRegisterActivity extends SmBaseLoginAndRegisterActivity implements ILoginView {

    private EditText telEditTxt;
    private EditText passwordEditText;
    private LoginPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sm_activity_register);
        setTip("注册");
        telEditTxt = (EditText) findViewById(R.id.tel_edit_txt);
        passwordEditText = (EditText) findViewById(R.id.password_edit_text);
        // The presenter pulls its input back through getTel and getPassword when register is
        // called.
        presenter = new LoginPresenter(this, this);
        findViewById(R.id.register_btn).setOnClickListener(v -> {
            // Shown before the request; hidden in both requestSuccess and requestFail.
            showSmDialog();
            presenter.register();
        });
    }

    @Override
    public String getTel() {
        // Returned untrimmed; any checks are left to the presenter.
        return telEditTxt.getText().toString();
    }

    @Override
    public String getPassword() {
        return passwordEditText.getText().toString();
    }

    @Override
    public void requestSuccess() {
        hideDialog();
        // Clears the task to the main screen first; the profile route is then opened on top of it.
        toMainActivity();
        ARoutUtil.navigate("/sm/perfect_information");
    }

    @Override
    public void requestFail(String msg) {
        hideDialog();
        ToastUtil.show(this, msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter when the screen goes away.
        presenter.destroy();
    }
}
