package com.cydavo.home.presenter.view;

import com.cydavo.home.entities.responses.LoginResponseEntityNew;
import com.cydavo.home.presenter.base.MvpView;

/**
 * View for the new login flow. Failures arrive through onLoginError, separate from the result
 * callback.
 */
public interface LoginNewView extends MvpView {

    /**
     * 登录结果
     */
    void onNewLoginResult(int result, LoginResponseEntityNew data, String msg);


    /**
     * Reports a failed login with a code, an exception text and a message.
     */
    void onLoginError(int code, String ex, String msg);

    String getRequestTag();
}
