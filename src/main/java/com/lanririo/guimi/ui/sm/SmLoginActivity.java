/*
 * Login screen: the login button is enabled only while the phone and password fields pass
 * checkInputData. A click shows a dialog and hands the work to a LoginPresenter that is created on
 * demand. The presenter answers through requestSuccess or requestFail. Each of these hides the
 * dialog, then either goes to the main screen or shows the message as a toast.
 */
package com.lanririo.guimi.ui.sm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.lanririo.guimi.R;
import com.lanririo.guimi.presenter.IView.ILoginView;
import com.lanririo.guimi.presenter.LoginPresenter;
import com.lanririo.guimi.ui.FindPwdByPhoneActivity;
import com.lanririo.guimi.util.ARoutUtil;
import com.lanririo.guimi.util.ToastUtil;
import com.lanririo.guimi.util.Tools;
import com.lanririo.guimi.util.Utils;

import io.reactivex.Observable;

@Route(path = "/sm/login")
public class SmLoginActivity extends SmBaseLoginAndRegisterActivity implements ILoginView {


    @BindView(R.id.tel_edit_txt)
    EditText telEditTxt;
    @BindView(R.id.password_edit_text)
    EditText passwordEditText;
    @BindView(R.id.login_btn)
    Button loginBtn;

    private LoginPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sm_activity_login);
        ButterKnife.bind(this);
        init();
        // Requests the keyboard for the phone field 200 ms later, posted on the decor view rather
        // than called directly in onCreate.
        getWindow().getDecorView().postDelayed(() -> {
            Tools.showSoftInput(this, telEditTxt);
        },200);
    }

    private void init() {
        // combineLatest re-runs checkInputData on every edit of either field with the latest text
        // of both. textChanges also emits the current text on subscription, so the button state is
        // set immediately.
        Observable.combineLatest(RxTextView.textChanges(telEditTxt),
                RxTextView.textChanges(passwordEditText),
                this::checkInputData)
                .subscribe(aBoolean -> loginBtn.setEnabled(aBoolean));
        setTip("登录");
    }

    private boolean checkInputData(CharSequence telTxt, CharSequence password) {
        // Accepts a number Utils.isMobileNumber approves or any 7-character entry, with a password
        // of 6 to 20 characters inclusive; a 5-character password keeps the button disabled.
        return (Utils.isMobileNumber(telTxt.toString()) || telTxt.length() == 7) && password.length() >= 6 && password.length() <= 20;
    }

    @Override
    public String getTel() {
        return telEditTxt.getText().toString();
    }

    @Override
    public String getPassword() {
        return passwordEditText.getText().toString();
    }

    @Override
    public void requestSuccess() {
        hideDialog();
        toMainActivity();
    }

    @Override
    public void requestFail(String msg) {
        hideDialog();
        ToastUtil.show(this, msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.destroy();
        }
    }

    @OnClick({R.id.login_btn, R.id.forget_password_text, R.id.register_txt})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.login_btn:
                showSmDialog();
                // Created on the first login click and reused afterwards; onDestroy destroys it
                // only if it was created.
                if (presenter == null) {
                    presenter = new LoginPresenter(this,this);
                }
                presenter.login();
                break;
            case R.id.forget_password_text:
                startActivity(new Intent(this, FindPwdByPhoneActivity.class));
                break;
            case R.id.register_txt:
                ARoutUtil.navigate("/sm/register");
                break;
        }
    }
}
