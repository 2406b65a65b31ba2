package com.cydavo.home.presenter.view;

import com.cydavo.home.entities.responses.LoginResponseEntityNew;
import com.cydavo.home.presenter.base.MvpView;

/**
 * View for the new login flow. The e-mail code request answers through onEmailCodeResult, separate
 * from the login result.
 */
public interface LoginNewView extends MvpView {

    /**
     * 登录结果
     */
    void onNewLoginResult(int result, LoginResponseEntityNew data, String msg);


    /**
     * Reports the e-mail code request with the server's ret or an error code, its message and the
     * e-mail it was sent for.
     */
    void onEmailCodeResult(int code, String msg, String email);

    String getRequestTag();
}
