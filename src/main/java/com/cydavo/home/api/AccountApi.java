/*
 * Static wrappers that turn account actions (token login, credential login, account fetch, email
 * code, password change and registration) into HTTP calls through HttpRequests. Each method takes
 * its endpoint from ApiUrls and builds a Gson TypeToken for the expected response shape. Request
 * headers come from the account session held by the AccountManager singleton. Results are handed
 * to the caller's ResponseCallback along with the caller's tag.
 */
package com.cydavo.home.api;

import com.google.gson.reflect.TypeToken;
import com.cydavo.home.app.ApiUrls;
import com.cydavo.home.config.AccountManager;
import com.cydavo.home.controller.HttpRequests;
import com.cydavo.http.entity.BaseJson;
import com.cydavo.home.entities.responses.AccountEntity;
import com.cydavo.home.entities.responses.AccountEntityNew;
import com.cydavo.http.entity.InfoBaseJson;
import com.cydavo.home.entities.responses.LoginResponseEntity;
import com.cydavo.home.entities.responses.LoginResponseEntityNew;
import com.cydavo.home.util.SessionUtils;
import com.cydavo.http.callback.ResponseCallback;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Account
 */
public class AccountApi {

    /**
     * Used only by fetchAccount, which has no tag parameter of its own.
     */
    private static final String TAG = "AccountApi";

    /**
     * Private so callers cannot instantiate the class; it holds only static methods.
     */
    private AccountApi() {
    }

    /**
     * Login the application server.
     */
    public static void loginWithToken(String tag, ResponseCallback<InfoBaseJson<LoginResponseEntityNew>> listener) {
        final String url = ApiUrls.LOGIN_WITH_TOKEN;
        // The anonymous TypeToken subclass keeps the full generic type
        // InfoBaseJson<LoginResponseEntityNew>, which a plain class literal would erase, so the
        // reply can be parsed into the right payload type.
        final Type type = new TypeToken<InfoBaseJson<LoginResponseEntityNew>>() {
        }.getType();
        // Headers are read from the current account session on every call, so the next request
        // reflects a session change.
        Map<String, String> header = SessionUtils.buildRequestHeaders(AccountManager.getInstance().getAccountSession());

        // No query parameters.
        HttpRequests.get(url, header, null, tag, type, listener);

    }

    /**
     * Login the application server.
     */
    public static void login(
            AccountEntity account,
            String tag,
            ResponseCallback<InfoBaseJson<LoginResponseEntity>> listener) {
        final String url = ApiUrls.LOGIN;
        final Map<String, Object> params = new HashMap<>();
        // A null account sends an empty parameter map instead of throwing; otherwise saveToMap
        // writes the account's values into params.
        if (account != null) {
            account.saveToMap(params);
        }

        final Type type = new TypeToken<InfoBaseJson<LoginResponseEntity>>() {
        }.getType();
        // This is the only method here that sends a PUT; the others use GET or POST.
        HttpRequests.put(url, SessionUtils.buildRequestHeaders(AccountManager.getInstance().getAccountSession()), params, tag, type, listener);
    }

    /**
     * Fetch the account.
     */
    public static void fetchAccount() {
        final String url = ApiUrls.ACCOUNT;
        final Type type = new TypeToken<BaseJson>() {
        }.getType();
        // No callback is passed and the class TAG stands in for a caller tag; the reply is typed
        // as plain BaseJson.
        HttpRequests.post(url, SessionUtils.buildRequestHeaders(AccountManager.getInstance().getAccountSession()), null, TAG, type, null);
    }


    /**
     * Request email code.
     *
     * @param email    the email address;
     * @param listener the callback;
     */
    public static void requestEmailCode(String email, String tag, final ResponseCallback<BaseJson> listener) {
        final String url = ApiUrls.EMAIL_CODE;
        final Type type = new TypeToken<BaseJson>() {
        }.getType();
        final Map<String, Object> params = new HashMap<>();
        // The address is stored as given, so a null email still produces an "email" entry with a
        // null value.
        params.put("email", email);

        HttpRequests.post(url, SessionUtils.buildRequestHeaders(AccountManager.getInstance().getAccountSession()), params, tag, type, listener);
    }

    /**
     * Submit the password change.
     *
     * @param account  the account to change password;
     * @param listener the callback;
     */
    public static void submitPasswordChange(Map<String, Object> account, String tag, final ResponseCallback<BaseJson> listener) {
        final String url = ApiUrls.PASSWORD_CHANGE;
        final Type type = new TypeToken<BaseJson>() {
        }.getType();

        // The caller builds the whole body map. AccountPresenter uses this for both a change (type
        // "1" with prepwd) and a reset (type "2" with valcode).
        HttpRequests.post(url, SessionUtils.buildRequestHeaders(AccountManager.getInstance().getAccountSession()), account, tag, type, listener);
    }

    /**
     * Register a account.
     */
    public static void registerAccount(
            AccountEntityNew account, ResponseCallback<InfoBaseJson<LoginResponseEntityNew>> listener, String tag) {
        final String url = ApiUrls.REGISTER;
        final Map<String, Object> params = new HashMap<>();
        // The account must be non-null: unlike login, there is no null check before saveToMap.
        account.saveToMap(params);

        // Registration expects the same reply shape as loginWithToken,
        // InfoBaseJson<LoginResponseEntityNew>.
        final Type type = new TypeToken<InfoBaseJson<LoginResponseEntityNew>>() {
        }.getType();
        Map<String, String> header = SessionUtils.buildRequestHeaders(AccountManager.getInstance().getAccountSession());

        HttpRequests.post(url, header, params, tag, type, listener);
    }

}
