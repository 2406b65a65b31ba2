/*
 * Signs in through AppRun.signIn, opens the me tab and exercises each row of the user centre page
 * against CloudServer and Robolectric shadows. Clicks go through a helper that idles the main
 * looper. clickAndFollow clears earlier started activities first, so the next intent read is the
 * one that click started. Version checks wait for the LoadingDialog to close and then take the
 * newest UpdateDialog shown. tearDown stops the server and resets the static debug flag, because
 * the version-tap test changes it for the whole process.
 */
package com.cydavo.home.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.impl.FeedbackActivity;
import com.cydavo.home.AppRun;
import com.cydavo.home.R;
import com.cydavo.home.activities.BrowserActivity;
import com.cydavo.home.activities.GuideActivity;
import com.cydavo.home.activities.HomeActivity;
import com.cydavo.home.activities.LoginOrRegisterActivity;
import com.cydavo.home.activities.ResetPasswordActivity;
import com.cydavo.home.activities.SplashActivity;
import com.cydavo.home.app.HomeApplication;
import com.cydavo.home.config.AccountManager;
import com.cydavo.home.controller.binding.DeviceManager;
import com.cydavo.home.util.AppUtils;
import com.cydavo.http.Hosts;
import com.cydavo.online.UpdateAgent;
import com.cydavo.online.UpdateDialog;
import com.cydavo.ttcom.widgets.LoadingDialog;
import com.cydavo.standin.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The user centre page of a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    private static final String EMAIL = "me@example.com";
    /**
     * The application supplies strings, the queue of started activities and system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private HomeActivity home;

    @Before
    public void signIn() throws Exception {
        home = AppRun.signIn(EMAIL, "secret1");
        click(R.id.tv_tab_me);
    }

    @After
    public void tearDown() {
        CloudServer.stop();
        // debugEnabled is static, so a value left on by one test would carry into later ones.
        HomeApplication.debugEnabled = false;
    }

    @Test
    public void profileShowsTheNameAndOpensChangePassword() {
        assertEquals(AccountManager.getInstance().getAccount().getNickname(), text(R.id.tv_username));
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_change_pwd).getVisibility());
        Intent intent = clickAndFollow(R.id.rl_change_pwd);
        assertEquals(ResetPasswordActivity.class.getName(), intent.getComponent().getClassName());
        // Opened from the profile, the password screen starts as a change and not as forgot
        // password.
        assertFalse(intent.getBooleanExtra("forgot_password", false));

        // With an empty nickname and login type 2, a freshly built HomeActivity shows the email as
        // the name and hides the change-password row.
        AccountManager.getInstance().getAccount().setNickname("");
        AccountManager.getInstance().setLoginType(2);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(EMAIL, text(R.id.tv_username));
        assertEquals(View.GONE, home.findViewById(R.id.rl_change_pwd).getVisibility());
    }

    @Test
    public void pickingALanguageStoresItAndRestartsHome() {
        click(R.id.rl_language);
        // The language picker is a DialogFragment found by its Language tag, and its list needs an
        // idle pass before any holders exist.
        DialogFragment dialog = (DialogFragment) home.getFragmentManager().findFragmentByTag("Language");
        RecyclerView list = (RecyclerView) dialog.getDialog().findViewById(R.id.recycler_view);
        idle();
        assertEquals(3, list.getAdapter().getItemCount());
        // Position 2 is stored as language index 2 and sets the locale to zh; home then finishes
        // and starts a new HomeActivity intent.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(2, AccountManager.getInstance().getLanguageIndex());
        assertEquals("zh", language());
        Intent restart = next();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(home.isFinishing());
        home = Robolectric.buildActivity(HomeActivity.class, restart).setup().get();
        // The rebuilt activity shows the add-device label in Chinese.
        assertEquals("添加设备", text(R.id.tv_add_device));

        // Even after the language is set to en directly, launching SplashActivity reapplies the
        // stored choice, so the locale reads zh again.
        AppUtils.setLanguageCode(app, "en");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("zh", language());

        click(R.id.rl_language);
        dialog = (DialogFragment) home.getFragmentManager().findFragmentByTag("Language");
        list = (RecyclerView) dialog.getDialog().findViewById(R.id.recycler_view);
        idle();
        // Position 1 switches back to English, checked through the same label after the restart.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        home = Robolectric.buildActivity(HomeActivity.class, next()).setup().get();
        assertEquals("Add device", text(R.id.tv_add_device));
    }

    @Test
    public void whatsNewOpensTheGuide() {
        Intent intent = clickAndFollow(R.id.rl_whats_new);
        assertEquals(GuideActivity.class.getName(), intent.getComponent().getClassName());
        // Opened from here, the guide is told this is not a first launch; the default of true
        // makes a missing extra fail the check.
        assertFalse(intent.getBooleanExtra("first_launch", true));
    }

    @Test
    public void webRowsOpenTheBrowser() {
        // rows and titles are parallel arrays: each row must open BrowserActivity with the
        // matching title string and a URL on the site's host.
        int[] rows = {R.id.rl_store_koogeek, R.id.rl_alexa_help, R.id.tv_google_help, R.id.rl_device_help, R.id.rl_privacy_policy};
        int[] titles = {R.string.tip_store_koogeek, R.string.alexa_help, R.string.google_help, R.string.tip_device_setup_help,
                R.string.tip_privacy_policy};
        Intent intent = null;
        for (int i = 0; i < rows.length; i++) {
            intent = clickAndFollow(rows[i]);
            assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(app.getString(titles[i]), intent.getStringExtra("title"));
            assertTrue(intent.getStringExtra("url").contains("smarthome.example/"));
        }
        // The last intent, for the privacy policy, is opened for real to check the toolbar title
        // and the URL the WebView loaded after Hosts.url.
        Activity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.tip_privacy_policy), ((TextView) browser.findViewById(R.id.toolbar_title)).getText());
        assertEquals(Hosts.url("http://www.smarthome.example/privacy-policy.html?from=app"),
                shadowOf((WebView) browser.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void rateOpensTheMarketOrToasts() {
        // With activity checking off, the market intent is simply recorded; after
        // checkActivities(true) nothing resolves it, so the page shows a toast instead.
        Intent intent = clickAndFollow(R.id.rl_rate_koogeek);
        assertEquals("market://details?id=" + app.getPackageName(), intent.getDataString());
        shadowOf(app).checkActivities(true);
        click(R.id.rl_rate_koogeek);
        assertEquals(app.getString(R.string.no_application_market), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newerVersionShowsTheDialogAndIgnoreIsStored() throws Exception {
        // The server now offers version code 2, named 2.0.0 and not forced, and the dialog shows
        // its name, size and message.
        CloudServer.putAppVersion(2, "2.0.0", false);
        Dialog dialog = checkVersion();
        assertEquals("2.0.0", ((TextView) dialog.findViewById(R.id.tv_latest_version)).getText().toString());
        assertEquals("12.3M", ((TextView) dialog.findViewById(R.id.tv_target_size)).getText().toString());
        assertEquals("Version 2.0.0", ((TextView) dialog.findViewById(R.id.tv_update_message)).getText().toString());
        // Ticking ignore and then choosing not now stores version 2 as ignored.
        dialog.findViewById(R.id.ll_ignore).performClick();
        dialog.findViewById(R.id.btn_not_now).performClick();
        assertTrue(UpdateAgent.isVersionIgnored(home, 2));

        // After the ignore, a manual check leaves the earlier instance as the latest UpdateDialog
        // shown.
        click(R.id.rl_app_version);
        AppRun.waitFor(() -> !loading().isShowing());
        assertEquals(dialog, latest(UpdateDialog.class));
    }

    @Test
    public void updateNowDownloadsTheApk() throws Exception {
        CloudServer.putAppVersion(3, "3.0.0", false);
        // Update now queues a DownloadManager request whose URI is the version's apk address after
        // Hosts.url.
        checkVersion().findViewById(R.id.btn_update_now).performClick();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(Hosts.url("https://www.smarthome.example/app-3.0.0.apk"),
                shadowOf(shadowOf(manager).getRequest(0)).getUri().toString());
    }

    @Test
    public void noUpdateToastsAndForcedUpdateHidesIgnore() throws Exception {
        // With no version put on the server yet, the check ends in the no-update toast.
        click(R.id.rl_app_version);
        AppRun.waitFor(() -> !loading().isShowing());
        assertEquals(app.getString(R.string.no_update), ShadowToast.getTextOfLatestToast());
        // A forced version 4 hides the ignore option.
        CloudServer.putAppVersion(4, "4.0.0", true);
        assertEquals(View.GONE, checkVersion().findViewById(R.id.ll_ignore).getVisibility());
    }

    @Test
    public void feedbackShowsUnreadAndOpensWithTheEmail() {
        // A reply queued before the page is built marks the feedback as unread, and the tip shows
        // after an idle pass.
        FeedbackAPI.receiveReply("We are on it");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_feedback_tip).getVisibility());
        Intent intent = clickAndFollow(R.id.rl_feedback);
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
        // Opening feedback passes the account email as the contact and clears the unread tip.
        assertEquals(EMAIL, FeedbackAPI.getContact());
        assertEquals(View.GONE, home.findViewById(R.id.tv_feedback_tip).getVisibility());
        Robolectric.buildActivity(FeedbackActivity.class, intent).setup();
    }

    @Test
    public void fiveQuickTapsOnTheVersionFlipTheTestFlag() {
        // Five taps turn the test flag on, show the first Chinese toast and prefix the version
        // text with Test; four more taps turn the flag off with the second toast.
        for (int i = 0; i < 5; i++) {
            click(R.id.tv_ota_test);
        }
        assertTrue(HomeApplication.debugEnabled);
        assertEquals("已切换为测试环境", ShadowToast.getTextOfLatestToast());
        assertTrue(text(R.id.tv_app_version).startsWith("Test "));
        for (int i = 0; i < 4; i++) {
            click(R.id.tv_ota_test);
        }
        assertFalse(HomeApplication.debugEnabled);
        assertEquals("已切换为正式环境", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logOutClearsTheAccountAndReturnsToTheLoginChoice() throws Exception {
        // A device is added and a fresh home waits until DeviceManager holds appliances, so the
        // log-out has something to clear.
        CloudServer.addDevice(EMAIL, "0001", "P1", "1.0.0", "Outlet0");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppRun.waitFor(() -> !DeviceManager.getInstance().getAppliances().isEmpty());
        click(R.id.tv_loginout);
        assertEquals(0, AccountManager.getInstance().getLoginType());
        assertNull(AccountManager.getInstance().getAccount());
        assertTrue(DeviceManager.getInstance().getAppliances().isEmpty());
        // Logging out starts LoginOrRegisterActivity and finishes home, and a later launch also
        // ends on that screen because nothing signed-in is left stored.
        assertEquals(LoginOrRegisterActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(home.isFinishing());
        List<Activity> screens = AppRun.launch();
        assertTrue(screens.get(screens.size() - 1) instanceof LoginOrRegisterActivity);
    }

    private Dialog checkVersion() throws Exception {
        click(R.id.rl_app_version);
        AppRun.waitFor(() -> !loading().isShowing());
        Dialog dialog = latest(UpdateDialog.class);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private Dialog loading() {
        return latest(LoadingDialog.class);
    }

    /**
     * Walks every dialog shown so far and keeps the last one of the given type, so the newest
     * match wins and null means none of that type was shown.
     */
    private static Dialog latest(Class<? extends Dialog> type) {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            found = type.isInstance(dialog) ? dialog : found;
        }
        return found;
    }

    private void click(int id) {
        home.findViewById(id).performClick();
        // Idling runs posted work so that a click's effects are visible before the asserts.
        idle();
    }

    private Intent clickAndFollow(int id) {
        // Clearing first drops intents from earlier clicks, so next returns the one this click
        // started, or null if there is none.
        shadowOf(app).clearNextStartedActivities();
        click(id);
        return next();
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private String language() {
        // Reads the locale of the app's current configuration, which a language choice changes.
        return app.getResources().getConfiguration().locale.getLanguage();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

}
