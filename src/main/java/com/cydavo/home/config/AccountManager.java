/*
 * Per-application store of account and session data. The account object is kept in memory and
 * saved as Gson JSON under "account", while tokens, login type and language are read and written
 * straight from the preferences on each call. Writes use apply(), so they reach disk in the
 * background while reads in the same process already see them.
 */
package com.cydavo.home.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.cydavo.home.app.HomeApplication;
import com.cydavo.home.entities.responses.AccountEntity;

/**
 * Keeps the signed-in account, its tokens, the login type and the chosen language in the
 * "account_manager" SharedPreferences file, so they survive a restart. The screen size is kept in
 * memory only: SplashActivity stores it on every start.
 */
public class AccountManager {

    private static final String FILE = "account_manager";
    private static AccountManager instance;

    private final HomeApplication app;
    private final SharedPreferences prefs;
    /**
     * Mirrors the stored JSON. setAccount updates both together, but changing the object that
     * getAccount returns does not save it.
     */
    private AccountEntity account;
    private int widthPixels;
    private int heightPixels;

    private AccountManager() {
        app = HomeApplication.getInstance();
        prefs = app.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        // With nothing stored the string is null, which Gson turns into a null account, so
        // getAccount() stays null until a login saves one.
        account = new Gson().fromJson(prefs.getString("account", null), AccountEntity.class);
    }

    /**
     * One per application object, so a new application (as Robolectric starts for each test) reads
     * its own preferences.
     */
    public static synchronized AccountManager getInstance() {
        if (instance == null || instance.app != HomeApplication.getInstance()) {
            instance = new AccountManager();
        }
        return instance;
    }

    public AccountEntity getAccount() {
        return account;
    }

    /**
     * A null account clears the stored one.
     */
    public void setAccount(AccountEntity account) {
        this.account = account;
        // A null value passed to putString removes the key, so the next start reads no account.
        prefs.edit().putString("account", account == null ? null : new Gson().toJson(account)).apply();
    }

    /**
     * Stores a new password hash on the current account.
     */
    public void setPassword(String passwordHash) {
        if (account != null) {
            account.setPassword(passwordHash);
            // Re-saves the whole account so the new hash reaches the stored JSON; with no account
            // signed in nothing happens.
            setAccount(account);
        }
    }

    public void setAccessToken(String accessToken) {
        prefs.edit().putString("access_token", accessToken).apply();
    }

    /**
     * 0 signed out, 1 password login, 2 token login.
     */
    public int getLoginType() {
        return prefs.getInt("login_type", 0);
    }

    public void setLoginType(int loginType) {
        prefs.edit().putInt("login_type", loginType).apply();
    }

    /**
     * The login token of the account: the session of the account requests.
     */
    public String getAccountSession() {
        // Comes from the account object, while getDeviceSession reads its own key, so the two
        // sessions are set and cleared separately.
        return account == null ? null : account.getLoginToken();
    }

    /**
     * The access token of the last login: the session of the device requests.
     */
    public String getDeviceSession() {
        return prefs.getString("access_token", null);
    }

    /**
     * 0 automatic (the system language), 1 English, 2 Chinese.
     */
    public int getLanguageIndex() {
        return prefs.getInt("language_index", 0);
    }

    public void setLanguage(int languageIndex, String languageCode) {
        // Index and code are written in one edit, so they change together.
        prefs.edit().putInt("language_index", languageIndex).putString("language_code", languageCode).apply();
    }

    public int getScreenWidth() {
        // Zero until it is set in this process.
        return widthPixels;
    }

    public void setWidthPixels(int widthPixels) {
        this.widthPixels = widthPixels;
    }

    public int getScreenHeight() {
        return heightPixels;
    }

    public void setHeightPixels(int heightPixels) {
        this.heightPixels = heightPixels;
    }
}
