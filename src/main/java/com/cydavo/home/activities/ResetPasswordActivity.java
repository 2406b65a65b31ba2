/*
 * Validates and submits a new password in the mode chosen by the intent. initData reads the
 * "forgot_password" flag and the email, hides the field that mode does not use and styles the
 * toolbar. submitPasswordChange checks the fields in order, then calls
 * AccountPresenter.resetPassword or changePassword. Replies come back through StatusView:
 * onStatusDetail stores the hash of the returned password in AccountManager, and onStatus shows a
 * confirmation toast. Both close the screen on status 1 and otherwise show the mapped error.
 */
package com.cydavo.home.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.cydavo.home.R;
import com.cydavo.home.base.act.BaseActivity;
import com.cydavo.home.config.AccountManager;
import com.cydavo.home.presenter.AccountPresenter;
import com.cydavo.home.presenter.view.StatusView;
import com.cydavo.http.e.ErrorMessages;
import com.cydavo.home.widget.CustomEditText;
import com.cydavo.ttutil.HashUtil;
import com.cydavo.ttutil.ToastUtils;

/**
 * Two modes are read from the intent. Forgot-password mode, opened by LoginActivity.onEmailCodeResult,
 * hides the old password and requires a 6-character verification code. Change-password mode hides
 * the code and checks the old password locally against the stored hash.
 */
public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener, StatusView {

    private static final String TAG = ResetPasswordActivity.class.getSimpleName();
    /**
     * Stays false when the extra is missing or the intent is null, which selects change-password
     * mode.
     */
    private boolean isForgotPassword;
    /**
     * Used only for resetPassword; change mode takes the email from the signed-in account instead.
     */
    private String email;
    private CustomEditText oldPasswordInput;
    private CustomEditText newPasswordInput;
    private CustomEditText confirmPasswordInput;
    private CustomEditText verificationCodeInput;
    private AccountPresenter presenter;

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_reset);
    }

    @Override
    protected void initViews() {
        initToolbar();
        oldPasswordInput = (CustomEditText) findViewById(R.id.et_old_password);
        newPasswordInput = (CustomEditText) findViewById(R.id.et_new_password);
        confirmPasswordInput = (CustomEditText) findViewById(R.id.et_confirm_password);
        // The verification code field gets no verifier; its exact length of 6 is checked only in
        // submitPasswordChange.
        verificationCodeInput = (CustomEditText) findViewById(R.id.et_verification_code);
        oldPasswordInput.setTextVerifier(new CustomEditText.LengthVerifier(6, 20));
        newPasswordInput.setTextVerifier(new CustomEditText.LengthVerifier(6, 20));
        confirmPasswordInput.setTextVerifier(new CustomEditText.LengthVerifier(6, 20));
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            isForgotPassword = intent.getBooleanExtra("forgot_password", false);
            email = intent.getStringExtra("email");
        }

        if (isForgotPassword) {//忘记密码
            oldPasswordInput.setVisibility(View.GONE);
            setToolbarTitle(R.string.forgot_password_text);
            toolbar.setTitleTextColor(getColorById(R.color.white));
            toolbarLayout.setBackgroundResource(R.color.transparent);
            toolbar.setNavigationIcon(R.mipmap.icon_back);

        } else {
            verificationCodeInput.setVisibility(View.GONE);
            toolbar.setTitleTextColor(getColorById(R.color.white));
            toolbar.setTitleTextColor(getColorById(R.color.white));
            toolbarLayout.setBackgroundResource(R.color.transparent);
            toolbar.setNavigationIcon(R.mipmap.icon_back);
            toolbar.setTitle(R.string.tip_change_password);
            confirmPasswordInput.setBackground(null);
        }
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.tv_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                submitPasswordChange();
                break;
        }
    }

    /**
     * In change mode the old password must be non-empty and 6 to 20 characters long, and its hash
     * must equal the stored one. Then the new password and the confirmation pass the same empty
     * and length checks and must match. Forgot mode also requires a code of exactly 6 characters,
     * so "12345" is rejected. resetPassword receives the new password as typed, and changePassword
     * receives it as typed together with the hash of the old one.
     */
    private void submitPasswordChange() {
        String oldPassword = oldPasswordInput.getText().toString().trim();
        String newPassword = newPasswordInput.getText().toString().trim();
        String confirmPassword = confirmPasswordInput.getText().toString().trim();
        String verificationCode = verificationCodeInput.getText().toString().trim();
        // Only change mode has a signed-in account whose stored hash is checked.
        String originPassword = isForgotPassword ? null : AccountManager.getInstance().getAccount().getPassword();

        if (!isForgotPassword) {            //不是忘记密码
            //检查密码是否合法
            if (TextUtils.isEmpty(oldPassword)) {
                ToastUtils.show(getString(R.string.enter_the_original_password));
                oldPasswordInput.requestFocus();
                return;
            }
            if (oldPassword.length() < 6 || oldPassword.length() > 20) {
                ToastUtils.show(getString(R.string.enter_4_20_digit_password));
                oldPasswordInput.requestFocus();
                return;
            }

            // A null stored password never equals the hash, so the check fails and the screen
            // stops here.
            if (!HashUtil.hash(oldPassword).equals(originPassword)) {
                ToastUtils.show(getString(R.string.original_password_is_not_correct));
                oldPasswordInput.requestFocus();
                return;
            }
        }

        if (TextUtils.isEmpty(newPassword)) {
            ToastUtils.show(getString(R.string.enter_the_new_password));
            newPasswordInput.requestFocus();
            return;
        }
        if (newPassword.length() < 6 || newPassword.length() > 20) {
            ToastUtils.show(getString(R.string.enter_4_20_digit_password));
            newPasswordInput.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(confirmPassword)) {
            ToastUtils.show(getString(R.string.enter_the_new_password_again));
            confirmPasswordInput.requestFocus();
            return;
        }
        if (confirmPassword.length() < 6 || confirmPassword.length() > 20) {
            ToastUtils.show(getString(R.string.enter_4_20_digit_password));
            confirmPasswordInput.requestFocus();
            return;
        }

        if (!newPassword.equals(confirmPassword)) {
            ToastUtils.show(getString(R.string.two_password_do_not_match));
            confirmPasswordInput.requestFocus();
            return;
        }

        if (isForgotPassword) {
            if (TextUtils.isEmpty(verificationCode)) {
                ToastUtils.show(getResources().getString(R.string.verification_code_empty));
                verificationCodeInput.requestFocus();
                return;
            }
            if (verificationCode.length() != 6) {
                ToastUtils.show(getResources().getString(R.string.verification_code_illegal));
                return;
            }
        }


        // Created on the first valid submit; the loading indicator shown next is hidden in
        // whichever StatusView callback answers.
        if (presenter == null) {
            presenter = new AccountPresenter(this);
        }
        showLoading();

        if (isForgotPassword) {
            presenter.resetPassword(TAG, email, newPassword, verificationCode);
        } else {
            String email = AccountManager.getInstance().getAccount().getEmail();
            presenter.changePassword(TAG, email, newPassword, HashUtil.hash(oldPassword));
        }


    }

    @Override
    public void onStatusDetail(int status, String statusDetail, String password) {
        hideLoading();
        if (status == 1) {
            AccountManager.getInstance().setPassword(HashUtil.hash(password));


            finish();
        } else {
            ToastUtils.show(ErrorMessages.getErrorMessage(this, status, statusDetail));
        }
    }

    @Override
    public void onStatus(int status, String statusDetail) {
        hideLoading();
        if (status == 1) {
            finish();
            ToastUtils.show(R.string.tip_password_changed);
        } else {
            ToastUtils.show(ErrorMessages.getErrorMessage(this, status, statusDetail));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
    }
}
