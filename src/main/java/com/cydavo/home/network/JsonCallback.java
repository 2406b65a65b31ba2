/*
 * Parses a JSON response with Gson into the type given at construction and routes it to the
 * ResponseCallback by its ret field. A ret of 1 is a success and -22 starts a re-login; any other
 * value is a failure that carries the server's code, message and object. A missing type, a syntax
 * error and a null parse result are reported as failures with fixed local codes. Re-login either
 * refreshes the stored account and token or logs the session out.
 */
package com.cydavo.home.network;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.cydavo.home.api.AccountApi;
import com.cydavo.http.entity.BaseJson;
import com.cydavo.home.entities.responses.AccountEntity;
import com.cydavo.home.entities.responses.AccountEntityNew;
import com.cydavo.http.entity.InfoBaseJson;
import com.cydavo.home.entities.responses.LoginResponseEntityNew;
import com.cydavo.home.config.AccountManager;
import com.cydavo.home.util.SessionUtils;
import com.cydavo.http.callback.ResponseCallback;
import com.cydavo.http.a.JsonListener;

import java.lang.reflect.Type;

public class JsonCallback<T extends BaseJson> extends JsonListener {
    public JsonCallback(ResponseCallback callback, Type type) {
        super(callback, type);
    }

    @Override
    public void parseResponse(String result) {
        ResponseCallback callback = this.callback;
        // With no callback there is no one to tell, so the body is not parsed at all.
        if (null == callback) {
            return;
        }
        if (null == type) {
            callback.onFailure(-1001, "", null);
            return;
        }
        T object = null;
        try {
            Gson gson = new Gson();
            // type must describe a BaseJson subclass, because getRet and getMsg are read from the
            // result.
            object = gson.fromJson(result, type);
        } catch (JsonSyntaxException ex) {
            Log.e("ConnectControl", "json syntax error", ex);
            callback.onFailure(-1001, "", null);
            return;
        }
        if (null != object) {
            if (1 == object.getRet()) {
                callback.onSuccess(object);
            } else if (-22 == object.getRet()) {
                //刷新数据
                reLogin();

            } else {
                callback.onFailure(object.getRet(), object.getMsg(), object);
            }
        } else {
            // Gson returns null for an empty body, so such a response ends here with code -100.
            callback.onFailure(-100, "", null);
        }
    }

    /**
     * For ret -22 the waiting callback gets no answer until this finishes. A login type of 0 goes
     * straight to logout. Otherwise the stored email and password are posted to registerAccount:
     * on success the returned account fields and access token are saved and the callback gets
     * onFailure(-1); on failure the session is logged out and the callback is never called.
     */
    private void reLogin() {
        if (AccountManager.getInstance().getLoginType() != 0) {
            final AccountEntity account = AccountManager.getInstance().getAccount();
            AccountEntityNew aen = new AccountEntityNew();
            aen.setEmail(account.getEmail());
            aen.setPwd(account.getPassword());
            AccountApi.registerAccount(aen, new ResponseCallback<InfoBaseJson<LoginResponseEntityNew>>() {
                @Override
                public void onSuccess(InfoBaseJson<LoginResponseEntityNew> data) {
                    LoginResponseEntityNew info = data.getInfo();
                    if (info != null) {
                        account.setAccount(info.getAccount());
                        account.setUuid(info.getUuid());
                        account.setEmail(info.getEmail());
                        account.setNickname(info.getNickname());
                        account.setLoginToken(info.getLoginToken());
                        AccountManager.getInstance().setAccessToken(info.getAccessToken());
                        AccountManager.getInstance().setAccount(account);
                    }
                    // Called even when info is null, so a successful refresh always tells the
                    // caller that the original request did not succeed.
                    callback.onFailure(-1, "", null);
                }

                @Override
                public void onFailure(int code, String msg, InfoBaseJson<LoginResponseEntityNew> errData) {
                    SessionUtils.logout(null);
                }
            }, "");
        } else {
            SessionUtils.logout(null);
        }
    }

}
