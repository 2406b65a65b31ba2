/*
 * Collects an email, a password and its confirmation, checks them locally and submits them through
 * LoginPresenter.login. onLoginResult sends statuses 1, -13 and 1007 back to the login flow: it
 * saves the email as the last login, finishes any open LoginActivity, starts a new one prefilled
 * with the email and the account's password, and closes this screen. Other statuses only show the
 * mapped error. The presenter is created on the first submit and has its callbacks cleared in
 * onDestroy.
 */
package com.cydavo.home.activities;

import android.view.View;

import com.cydavo.home.R;
import com.cydavo.home.base.act.BaseActivity;
import com.cydavo.home.entities.responses.AccountEntity;
import com.cydavo.home.entities.responses.LoginResponseEntity;
import com.cydavo.home.presenter.LoginPresenter;
import com.cydavo.home.presenter.view.LoginView;
import com.cydavo.home.util.NetworkUtils;
import com.cydavo.http.e.ErrorMessages;
import com.cydavo.home.widget.CustomEditText;
import com.cydavo.home.widget.EmailAutoText;
import com.cydavo.ttcom.view.activity.ActivityStack;
import com.cydavo.ttutil.PreferenceUtils;
import com.cydavo.ttutil.ToastUtils;

/**
 * 新建账户页面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, LoginView {

    private static final String TAG = RegisterActivity.class.getSimpleName();
    private EmailAutoText accountInput;
    private CustomEditText passwordInput;
    private CustomEditText confirmPasswordInput;
    private String email;
    /**
     * Kept from attemptRegister until onLoginResult, which passes its password on to
     * LoginActivity.start.
     */
    private AccountEntity account;
    private LoginPresenter presenter;
    private int state = 0;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_register);
    }

    @Override
    public void initData() {

    }

    @Override
    protected void initViews() {
        initToolbar();
        styleToolbar();
        accountInput = (EmailAutoText) findViewById(R.id.et_account);
        passwordInput = (CustomEditText) findViewById(R.id.et_password);
        confirmPasswordInput = (CustomEditText) findViewById(R.id.et_confirm_password);
        accountInput.setTextVerifier(new CustomEditText.FormatVerifier());
        passwordInput.setTextVerifier(new CustomEditText.LengthVerifier(6, 20));
        confirmPasswordInput.setTextVerifier(new CustomEditText.LengthVerifier(6, 20));
    }

    /**
     * 初始化toolBar
     */
    private void styleToolbar() {
        setToolbarTitle(R.string.register_title);
        toolbar.setTitleTextColor(getColorById(R.color.white));
        toolbarLayout.setBackgroundResource(R.color.transparent);
        toolbar.setNavigationIcon(R.mipmap.icon_back);
    }


    @Override
    protected void initListeners() {
        findViewById(R.id.btn_register).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:
                attemptRegister();
                break;
        }
    }

    /**
     * Checks the email format, then a password length of 6 to 20, then that both password fields
     * are equal. The first failure focuses its field and stops; for example "abc123" against
     * "abc124" fails only the last check. The AccountEntity receives the trimmed password as
     * typed.
     */
    private void attemptRegister() {
        email = accountInput.getText().toString().trim();
        if (!NetworkUtils.isValidEmail(email)) {
            accountInput.requestFocus();
            ToastUtils.show(R.string.error_invalid_email);
            return;
        }

        String password = passwordInput.getText().toString().trim();
        if (password.length() < 6 || password.length() > 20) {
            passwordInput.requestFocus();
            ToastUtils.show(R.string.enter_4_20_digit_password);
            return;
        }

        String confirmPassword = confirmPasswordInput.getText().toString().trim();
        if (!password.equals(confirmPassword)) {
            confirmPasswordInput.requestFocus();
            ToastUtils.show(getString(R.string.two_password_do_not_match));
            return;
        }


        account = new AccountEntity(email, password);
        if (presenter == null) {
            presenter = new LoginPresenter(this);
        }
        presenter.login(account);
        // The loading indicator shown here is hidden at the start of onLoginResult for every
        // status.
        showLoading();
    }

    @Override
    public String getRequestTag() {
        return TAG;
    }

    @Override
    public void onLoginResult(int statusCode, LoginResponseEntity responseEntity, String message) {
        hideLoading();
        if (statusCode == 1 || statusCode == -13) {
            ToastUtils.show(getString(R.string.registration_success));
            PreferenceUtils.putString(this, "account_settings",
                    "key_account_last_login", email);
            // Finishing the existing login screen first leaves only the new instance, which
            // carries the email and password extras.
            ActivityStack.getInstance().finishActivity(LoginActivity.class);
            LoginActivity.start(this, email, account.getPassword());
            finish();
        } else if (statusCode == 1007) {
            ToastUtils.show(ErrorMessages.getErrorMessage(this, statusCode, message));
            PreferenceUtils.putString(this, "account_settings",
                    "key_account_last_login", email);
            ActivityStack.getInstance().finishActivity(LoginActivity.class);
            LoginActivity.start(this, email, account.getPassword());
            finish();

        } else {
            ToastUtils.show(ErrorMessages.getErrorMessage(this, statusCode, message));
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.clearCallbacks();
        }
    }
}
