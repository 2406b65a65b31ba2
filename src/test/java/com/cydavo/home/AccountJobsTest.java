/*
 * Robolectric tests that drive the account screens through AppRun's helpers, with CloudServer
 * started before and stopped after every test. They cover registering, logging in and the stored
 * session, resetting a forgotten password with the emailed code, changing the password, and the
 * register form's checks. Each check waits by idling the main looper until a toast appears or an
 * activity finishes. The paths from CloudServer.paths() show whether an account request was made
 * at all.
 */
package com.cydavo.home;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.cydavo.home.activities.HomeActivity;
import com.cydavo.home.activities.LoginActivity;
import com.cydavo.home.activities.RegisterActivity;
import com.cydavo.home.activities.ResetPasswordActivity;
import com.cydavo.home.config.AccountManager;
import com.cydavo.standin.CloudServer;
import com.cydavo.ttutil.HashUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.cydavo.home.AppRun.click;
import static com.cydavo.home.AppRun.logIn;
import static com.cydavo.home.AppRun.loginChoice;
import static com.cydavo.home.AppRun.open;
import static com.cydavo.home.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private static final String EMAIL = "user@example.com";

    @Before
    public void startServer() throws Exception {
        CloudServer.start();
    }

    @After
    public void stopServer() {
        CloudServer.stop();
    }

    /** Runs the looper until a toast shows (answers come in on Volley's threads); returns its text. */
    private static String toast() throws InterruptedException {
        // Up to 600 rounds of idle plus a 10ms sleep, about six seconds; after that the latest
        // toast text is read anyway, which is null if none came.
        for (int i = 0; i < 600 && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        String text = ShadowToast.getTextOfLatestToast();
        // Resetting makes the next call wait for a new toast instead of returning this one again.
        ShadowToast.reset();
        return text;
    }

    private static boolean noAccountRequest() {
        // True when no path from CloudServer.paths() contains user/; used after refused input to
        // show it never reached the server.
        return CloudServer.paths().stream().noneMatch(p -> p.contains("user/"));
    }

    @Test
    public void registerCreatesTheAccountAndOpensLoginWithTheEmail() throws Exception {
        // Registration begins from the join button on the login choice screen.
        click(loginChoice(), R.id.btn_tojoin);
        Activity register = open(RegisterActivity.class);
        type(register, R.id.et_account, EMAIL);
        type(register, R.id.et_password, "secret1");
        type(register, R.id.et_confirm_password, "secret1");
        click(register, R.id.btn_register);

        // After registering, the login screen is expected with the email already filled in, the
        // server holding the password and the register screen finishing.
        Activity login = open(LoginActivity.class);
        assertEquals(EMAIL, ((TextView) login.findViewById(R.id.et_account)).getText().toString());
        assertTrue(CloudServer.checkPassword(EMAIL, "secret1"));
        assertTrue(register.isFinishing());
    }

    @Test
    public void logInStoresTheAccountAndLaterStartsGoStraightHome() throws Exception {
        CloudServer.addAccount(EMAIL, "secret1");
        click(loginChoice(), R.id.btn_tologin);
        Activity login = open(LoginActivity.class);

        // An empty email and user@example both give the email toast, and noAccountRequest then
        // confirms neither reached the server.
        type(login, R.id.et_account, "");
        click(login, R.id.btn_login);
        assertEquals("Please enter your vaild email", toast());
        type(login, R.id.et_account, "user@example");
        click(login, R.id.btn_login);
        assertEquals("Please enter your vaild email", toast());
        assertTrue(noAccountRequest());

        type(login, R.id.et_account, EMAIL);
        // A registered email with the wrong password is sent and answered with the Incorrect
        // password toast.
        type(login, R.id.et_password, "wrong12");
        click(login, R.id.btn_login);
        assertEquals("Incorrect password", toast());

        logIn(login, EMAIL, "secret1");
        AccountManager accounts = AccountManager.getInstance();
        // After a good login the test expects login type 1, the SHA-256 hash of the password
        // rather than its text, and a device session.
        assertEquals(1, accounts.getLoginType());
        assertEquals(EMAIL, accounts.getAccount().getEmail());
        assertEquals(HashUtil.hash("secret1"), accounts.getAccount().getPassword());
        assertNotNull(accounts.getDeviceSession());

        // Launching the app again with the stored account must end on HomeActivity.
        List<Activity> again = AppRun.launch();
        assertEquals(HomeActivity.class, again.get(again.size() - 1).getClass());
    }

    @Test
    public void forgotPasswordResetsItWithTheEmailedCode() throws Exception {
        CloudServer.addAccount(EMAIL, "secret1");
        click(loginChoice(), R.id.btn_tologin);
        Activity login = open(LoginActivity.class);
        type(login, R.id.et_account, EMAIL);
        click(login, R.id.tv_forgot_password);

        Activity reset = open(ResetPasswordActivity.class);
        // The forgot-password success toast is checked once the reset screen is open, and its code
        // field gets the code CloudServer issued for the email.
        assertEquals(login.getString(R.string.forgot_success_message), toast());
        type(reset, R.id.et_verification_code, CloudServer.emailCode(EMAIL));
        type(reset, R.id.et_new_password, "newpass2");
        type(reset, R.id.et_confirm_password, "newpass2");
        click(reset, R.id.tv_save);
        assertEquals(login.getString(R.string.tip_password_changed), toast());
        assertTrue(reset.isFinishing());

        // The new password must now log in from the earlier login screen.
        logIn(login, EMAIL, "newpass2");
    }

    @Test
    public void changePasswordChecksTheOldOneAndStoresTheNewHash() throws Exception {
        HomeActivity home = AppRun.signIn(EMAIL, "secret1");
        home.openActivity(ResetPasswordActivity.class, null);
        Activity change = open(ResetPasswordActivity.class);
        // The path count taken before the wrong old password lets the test show that no request
        // follows it.
        int requests = CloudServer.paths().size();
        type(change, R.id.et_old_password, "notmine1");
        type(change, R.id.et_new_password, "newpass2");
        type(change, R.id.et_confirm_password, "newpass2");
        click(change, R.id.tv_save);
        assertEquals(change.getString(R.string.original_password_is_not_correct), toast());
        assertEquals(requests, CloudServer.paths().size());

        type(change, R.id.et_old_password, "secret1");
        click(change, R.id.tv_save);
        // A correct old password sends the change; the test waits up to about six seconds for the
        // screen to finish before checking the server and the stored hash.
        for (int i = 0; i < 600 && !change.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(CloudServer.checkPassword(EMAIL, "newpass2"));
        assertEquals(HashUtil.hash("newpass2"), AccountManager.getInstance().getAccount().getPassword());
    }

    @Test
    public void registerRefusesBadEmailPasswordLengthAndMismatchWithoutRequest() throws Exception {
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Each row is email, password, confirmation and expected toast: an email ending in @, a
        // 5-character and a 21-character password, and mismatched passwords.
        String[][] cases = {
                {"user@", "secret1", "secret1", register.getString(R.string.error_invalid_email)},
                {EMAIL, "short", "short", register.getString(R.string.enter_4_20_digit_password)},
                {EMAIL, "a23456789012345678901", "a23456789012345678901", register.getString(R.string.enter_4_20_digit_password)},
                {EMAIL, "secret1", "secret2", register.getString(R.string.two_password_do_not_match)},
        };
        for (String[] c : cases) {
            type(register, R.id.et_account, c[0]);
            type(register, R.id.et_password, c[1]);
            type(register, R.id.et_confirm_password, c[2]);
            click(register, R.id.btn_register);
            assertEquals(c[3], toast());
        }
        // None of the four rows may close the screen or send an account request.
        assertFalse(register.isFinishing());
        assertTrue(noAccountRequest());
    }
}
