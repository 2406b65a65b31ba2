/*
 * Runs the sign-in screen: an account field filled from intent extras or the last saved login, a
 * password field with a show/hide toggle, and links to registration and password reset. A login
 * click checks the input, hashes the password and sends it through LoginPresenter. The reply
 * arrives in onNewLoginResult, which copies the response into the shared AccountEntity and stores
 * it in AccountManager with the access token and loginType, then opens HomeActivity. The click
 * handlers, onActivityResult and both presenter callbacks share the account, loginType and the
 * presenter built in initData. Presenter callbacks are cleared in onDestroy.
 */
package com.cydavo.home.activities;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.cydavo.home.R;
import com.cydavo.home.base.act.BaseActivity;
import com.cydavo.home.config.AccountManager;
import com.cydavo.home.entities.responses.AccountEntity;
import com.cydavo.home.entities.responses.AccountEntityNew;
import com.cydavo.home.entities.responses.LoginResponseEntityNew;
import com.cydavo.home.presenter.LoginPresenter;
import com.cydavo.home.presenter.view.LoginNewView;
import com.cydavo.home.util.NetworkUtils;
import com.cydavo.http.e.ErrorMessages;
import com.cydavo.home.util.ValidationUtils;
import com.cydavo.home.widget.CustomEditText;
import com.cydavo.home.widget.EmailAutoText;
import com.cydavo.ttcom.view.activity.ActivityStack;
import com.cydavo.ttutil.HashUtil;
import com.cydavo.ttutil.PreferenceUtils;
import com.cydavo.ttutil.ToastUtils;
import com.cydavo.ttutil.log.Logger;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class LoginActivity extends BaseActivity implements View.OnClickListener, LoginNewView, EasyPermissions.PermissionCallbacks {

    /**
     * Also returned by getRequestTag as the request tag for this screen.
     */
    private static final String TAG = LoginActivity.class.getSimpleName();
    private EmailAutoText accountInput;
    private CustomEditText passwordInput;
    private CheckBox showPasswordCheckBox;
    private Button loginButton;
    private LoginPresenter presenter;
    /**
     * Set to 1 before a password login and to 2 after request code 1 in onActivityResult. It is
     * passed to AccountManager.setLoginType, and only type 1 saves the email as the last login.
     */
    private int loginType = 0;      //1:密码登录
    /**
     * Replaced by loginWithPassword and by request code 1 in onActivityResult, then completed from
     * the server response in onNewLoginResult before it goes to AccountManager.
     */
    private AccountEntity account = new AccountEntity();
    /**
     * Trimmed plain text from the password field, set by loginWithPassword; only HashUtil.hash of
     * it goes into the request and the AccountEntity.
     */
    private String password;
    /**
     * With 0 only a valid email passes the checks in loginWithPassword and requestPasswordReset. With 1
     * a valid phone number is accepted too.
     */
    private int loginMode = 0;  //0:邮箱, 1:邮箱或手机
    private ArrayList<Account> accounts = new ArrayList<>();
    /**
     * Starts empty so that initData falls back to the saved last-login email when no email extra
     * is given; request code 88 in onActivityResult can overwrite it.
     */
    private String email = "";
    /**
     * Password extra, which RegisterActivity passes through start; it is put into the password
     * field only when an email is also present.
     */
    private String pendingPassword = "";

    /**
     * Packs the email and password into the extras that initData reads; the context must be a
     * BaseActivity, because it is cast to call openActivity.
     */
    public static void start(Context context, String email, String password) {
        Bundle bundle = new Bundle();
        bundle.putString("key_account_email", email);
        bundle.putString("key_account_pwd", password);
        ((BaseActivity) context).openActivity(LoginActivity.class, bundle);
    }

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initViews() {
        initToolbar();
        styleToolbar();
        accountInput = (EmailAutoText) findViewById(R.id.et_account);
        passwordInput = (CustomEditText) findViewById(R.id.et_password);
        showPasswordCheckBox = (CheckBox) findViewById(R.id.cb_login_show_password);
        loginButton = (Button) findViewById(R.id.btn_login);

        // The 6 to 20 length verifier on the password matches the range that loginWithPassword
        // enforces before sending.
        accountInput.setTextVerifier(new CustomEditText.FormatVerifier());
        passwordInput.setTextVerifier(new CustomEditText.LengthVerifier(6, 20));
        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Moves the cursor back to the end of the text after the transformation method
                // changes.
                passwordInput.setSelection(passwordInput.getText().length());
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Handles the three views registered in initListeners; any other id does nothing.
        switch (v.getId()) {
            case R.id.tv_noaccount:
                openActivity(RegisterActivity.class, null);
                break;
            case R.id.btn_login:
                loginWithPassword();
                break;
            case R.id.tv_forgot_password:
                // The forgot-password link submits the entered account through requestEmailCode. The
                // reply arrives in onEmailCodeResult, not in onNewLoginResult.
                requestPasswordReset();
                break;
        }
    }


    @Override
    protected void initListeners() {
        findViewById(R.id.tv_forgot_password).setOnClickListener(this);
        findViewById(R.id.tv_noaccount).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Extras take precedence. For example, with no extras and a saved last login, that address
        // fills the account field and focus moves to the password field. With no email from either
        // source both fields stay empty, and any password extra is ignored.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            email = bundle.getString("key_account_email", "");
            pendingPassword = bundle.getString("key_account_pwd", "");
        }

        if (TextUtils.isEmpty(email)) {
            email = PreferenceUtils.getString(this, "account_settings",
                    "key_account_last_login", "");
        }

        if (!TextUtils.isEmpty(email)) {
            accountInput.setText(email);
            accountInput.setSelection(email.length());
            passwordInput.requestFocus();
            passwordInput.setText(pendingPassword);
        }

        presenter = new LoginPresenter(this);
    }

    /**
     * 初始化toolBar
     */
    private void styleToolbar() {
        setToolbarTitle(R.string.login_title);
        toolbar.setTitleTextColor(getColorById(R.color.white));
        toolbarLayout.setBackgroundResource(R.color.transparent);
        toolbar.setNavigationIcon(R.mipmap.icon_back);
    }

    /**
     * Checks run in order and stop at the first failure with a toast and focus on that field. With
     * loginMode 0, "abc" fails the email check at once. In mode 1 a valid phone number also
     * passes. A 5-character password is rejected and 6 to 20 characters pass. The account string
     * is sent through setEmail even when it is a phone number.
     */
    private void loginWithPassword() {
        String account = accountInput.getText().toString().trim();
        if (!NetworkUtils.isValidEmail(account)) {
            if (loginMode == 0) {
                ToastUtils.show("Please enter your vaild email");
                accountInput.requestFocus();
                return;
            } else {
                if (!ValidationUtils.isValidPhone(this, account)) {
                    ToastUtils.show("Please enter your vaild email or phone");
                    accountInput.requestFocus();
                    return;
                }
            }
        }

        password = passwordInput.getText().toString().trim();
        if (password.length() < 6 || password.length() > 20) {
            ToastUtils.show("Enter 6-20 digit mPassword");
            passwordInput.requestFocus();
            return;
        }

        showLoading();
        this.account = new AccountEntity(account, HashUtil.hash(password));
        // Type 1 must be set before the request, so that onNewLoginResult saves this email as the
        // last login.
        loginType = 1;

        AccountEntityNew aen = new AccountEntityNew();
        aen.setEmail(account);
        aen.setPwd(HashUtil.hash(password));

        presenter.loginWithNewAccount(aen);
    }

    /**
     * With loginMode 0 only a valid email sends requestEmailCode. In mode 1 a valid email sends it
     * too, while a valid phone number opens RegisterActivity instead of sending a request. The
     * loading indicator is shown only when a request is sent, and onEmailCodeResult hides it.
     */
    private void requestPasswordReset() {
        final String account = accountInput.getText().toString().trim();
        if (loginMode == 0) {
            if (!NetworkUtils.isValidEmail(account)) {
                ToastUtils.show("Please enter your vaild email");
                accountInput.requestFocus();
                return;
            }
            showLoading();
            presenter.requestEmailCode(account);
        } else {
            if (!NetworkUtils.isValidEmail(account)) {
                if (!ValidationUtils.isValidPhone(this, account)) {
                    ToastUtils.show("Please enter your vaild email or phone");
                    accountInput.requestFocus();
                } else {
                    openActivity(RegisterActivity.class, null);
                }
            } else {
                showLoading();
                presenter.requestEmailCode(account);
            }
        }
    }

    /**
     * Request code 1 with RESULT_OK builds a new AccountEntity holding only the returned email as
     * its uuid, marks loginType 2 and stores it in AccountManager before calling refreshLogin.
     * Result code 1000 shows the "error_msg" extra. Request code 88 fills the account field with
     * the returned address.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info("onActivityResult", requestCode + "===" + resultCode + "--data" + data);
        switch (requestCode) {
            case 1:
                Logger.debug(TAG, "resultCode = " + resultCode);
                if (resultCode == RESULT_OK) {
                    String email = data.getStringExtra("email");
                    account = new AccountEntity();
                    account.setUuid(email);
                    loginType = 2;
                    AccountManager.getInstance().setAccount(account);
                    presenter.refreshLogin();
                    showLoading();
                } else if (resultCode == 1000) {
                    ToastUtils.show(data.getStringExtra("error_msg"));
                }
                break;
            case 88:
                // Without data the current email value is kept and still written into the field
                // below.
                if (data != null) {
                    email = data.getStringExtra("key_e_mail");
                }

                if (!TextUtils.isEmpty(email)) {
                    accountInput.setText(email);
                    accountInput.setSelection(email.length());
                    accountInput.clearFocus();
                }
                break;
        }
    }

    @Override
    public String getRequestTag() {
        return TAG;
    }

    @Override
    public void onNewLoginResult(int statusCode, LoginResponseEntityNew loginResponseEntityNew, String message) {
        if (statusCode == 1) {
            if (loginResponseEntityNew == null) {
                hideLoading();
                ToastUtils.show(TextUtils.isEmpty(message) ? getResString(R.string.failed) : message);
                return;
            }
            account.setAccount(loginResponseEntityNew.getAccount());
            account.setUuid(loginResponseEntityNew.getUuid());
            account.setEmail(loginResponseEntityNew.getEmail());
            account.setNickname(loginResponseEntityNew.getNickname());
            account.setLoginToken(loginResponseEntityNew.getLoginToken());

            AccountManager.getInstance().setAccessToken(loginResponseEntityNew.getAccessToken());
            AccountManager.getInstance().setAccount(account);
            AccountManager.getInstance().setLoginType(loginType);
            String newAccount = account.getEmail();
            // Only password logins (type 1) remember the response email as the address that
            // initData prefills next time.
            if (loginType == 1) {
                PreferenceUtils.putString(this, "account_settings",
                        "key_account_last_login", newAccount);
            }

            // Closes every screen stacked above this one before HomeActivity opens, and finish
            // then removes this screen too.
            ActivityStack.getInstance().finishActivitiesAbove(LoginActivity.class);
            openActivity(HomeActivity.class, null);
            finish();
        } else {
            hideLoading();
            ToastUtils.show(ErrorMessages.getErrorMessage(this, statusCode, message));
        }
    }

    @Override
    public void onEmailCodeResult(int statusCode, String message, String email) {
        hideLoading();
        if (statusCode == 1) {
            ToastUtils.show(R.string.forgot_success_message);
            Intent intent = new Intent(this, ResetPasswordActivity.class);
            intent.putExtra("forgot_password", true);
            intent.putExtra("email", email);
            startActivity(intent);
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

    // Permission-----------------------------------------------------------------------------------------------------
    private final int REQUEST_CODE_PERMISSIONS = 100;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    /**
     * Acts only for request code 100, and only when some permission is permanently denied. It
     * joins the names one per line, for example ["A","B"] gives "A\nB\n", trims the last newline
     * to "A\nB", and shows a dialog that offers the app settings.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                StringBuilder strBuilder = new StringBuilder();
                for (String str : perms) {
                    strBuilder.append(str);
                    strBuilder.append("\n");
                }
                // 去掉末尾的换行符
                strBuilder.replace(strBuilder.length() - 1, strBuilder.length(), "");
                new AppSettingsDialog.Builder(this)
                        .setRationale("此功能需要" + strBuilder + "权限，否则无法正常使用，是否打开设置")
                        .setPositiveButton("是")
                        .setNegativeButton("否")
                        .build()
                        .show();
            }
        }
    }
}
