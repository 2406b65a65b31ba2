/*
 * Connects AccountApi login, registration, token refresh and email-code calls to one of two view
 * interfaces. Which constructor is used decides which view receives results: a LoginView gets
 * results only from login, while a LoginNewView gets results from the other three calls. Each
 * callback checks its view field for null before reporting, so responses that arrive after
 * clearCallbacks are dropped. Failures report the error code and message, with the response info
 * included only when the server sent one.
 */
package com.cydavo.home.presenter;

import com.cydavo.home.api.AccountApi;
import com.cydavo.http.entity.BaseJson;
import com.cydavo.home.entities.responses.AccountEntity;
import com.cydavo.home.entities.responses.AccountEntityNew;
import com.cydavo.http.entity.InfoBaseJson;
import com.cydavo.home.entities.responses.LoginResponseEntity;
import com.cydavo.home.entities.responses.LoginResponseEntityNew;
import com.cydavo.home.presenter.view.LoginNewView;
import com.cydavo.home.presenter.view.LoginView;
import com.cydavo.http.callback.ResponseCallback;

public class LoginPresenter {
    /**
     * Each constructor sets exactly one of these two view fields and leaves the other null.
     */
    private LoginView callback;
    private LoginNewView newCallback;
    private String requestTag;

    public LoginPresenter(LoginNewView loginView) {
        // requestTag holds the view's getRequestTag() value at construction time; refreshLogin,
        // loginWithNewAccount and requestEmailCode send it.
        this.requestTag = loginView.getRequestTag();
        this.newCallback = loginView;
    }

    public LoginPresenter(LoginView loginView) {
        this.requestTag = loginView.getRequestTag();
        this.callback = loginView;
    }

    /**
     * Calls AccountApi.registerAccount. Success reports ret, info and msg from the response, and
     * failure reports the error code with the info or null.
     */
    public void loginWithNewAccount(AccountEntityNew accountEntity) {
        AccountApi.registerAccount(accountEntity, new ResponseCallback<InfoBaseJson<LoginResponseEntityNew>>() {
            @Override
            public void onSuccess(InfoBaseJson<LoginResponseEntityNew> json) {
                if (newCallback == null) {
                    return;
                }
                newCallback.onNewLoginResult(json.getRet(),json.getInfo() , json.getMsg());
            }

            @Override
            public void onFailure(int code, String message, InfoBaseJson<LoginResponseEntityNew> json) {
                if (newCallback == null) {
                    return;
                }
                // Both branches pass the info when it exists and null otherwise, so the view sees
                // the same result either way.
                if (json == null || json.getInfo() == null) {
                    newCallback.onNewLoginResult(code, null, message);
                } else {
                    newCallback.onNewLoginResult(code, json.getInfo(), message);
                }
            }
        }, requestTag);
    }

    public void login(AccountEntity accountEntity) {
        // callback.getRequestTag() is read immediately, so this needs the LoginView constructor. A
        // presenter built with LoginNewView has a null callback here.
        AccountApi.login(accountEntity, callback.getRequestTag(), new ResponseCallback<InfoBaseJson<LoginResponseEntity>>() {
            @Override
            public void onSuccess(InfoBaseJson<LoginResponseEntity> json) {
                if(callback == null){
                    return;
                }
                callback.onLoginResult(json.getRet(), json.getInfo(), json.getMsg());
            }

            @Override
            public void onFailure(int code, String message, InfoBaseJson<LoginResponseEntity> json) {
                if(callback == null){
                    return ;
                }
                if(json == null || json.getInfo() == null){
                    callback.onLoginResult(code, null, message);
                }else{
                    callback.onLoginResult(code, json.getInfo(), message);
                }
            }
        });
    }

    /**
     * Logs in again with the stored token, tagged with requestTag. A successful response with null
     * info is dropped without calling the view; a failure always reports, with the info or null.
     */
    public void refreshLogin() {
        AccountApi.loginWithToken(requestTag, new ResponseCallback<InfoBaseJson<LoginResponseEntityNew>>() {
            @Override
            public void onSuccess(InfoBaseJson<LoginResponseEntityNew> json) {
                if (newCallback != null) {
                    if (json.getInfo() == null) {
                        return;
                    }
                    newCallback.onNewLoginResult(json.getRet(), json.getInfo(), json.getMsg());
                }
            }

            @Override
            public void onFailure(int code, String message, InfoBaseJson<LoginResponseEntityNew> json) {
                LoginResponseEntityNew responseEntityNew = null;
                if (json != null && json.getInfo()!=null) {
                    responseEntityNew =  json.getInfo();
                }

                if (newCallback != null) {
                    newCallback.onNewLoginResult(code, responseEntityNew, message);
                }

            }
        });
    }

    /**
     * 发送登陆邮件验证码
     */
    public void requestEmailCode(final String username){
        // Success and failure both go to onEmailCodeResult, with the server's ret or the error code,
        // and the username.
        AccountApi.requestEmailCode(username, requestTag, new ResponseCallback<BaseJson>() {
            @Override
            public void onSuccess(BaseJson json) {
                if(newCallback != null) {
                    newCallback.onEmailCodeResult(json.getRet(),json.getMsg(),username);
                }
            }
            @Override
            public void onFailure(int code, String message, BaseJson json) {
                if(newCallback != null) {
                    newCallback.onEmailCodeResult(code,message,username);
                }
            }
        });
    }
    /**
     * Should be called when the view goes away; any request still in flight then finds both fields
     * null and returns without reporting.
     */
    public void clearCallbacks() {
        if (newCallback != null) {
            newCallback = null;
        }
        if (callback != null) {
            callback = null;
        }
    }
}
