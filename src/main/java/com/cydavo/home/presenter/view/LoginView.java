/*
 * Receives the login outcome as a code, a response entity and a message, and supplies a request
 * tag.
 */
package com.cydavo.home.presenter.view;

import com.cydavo.home.entities.responses.LoginResponseEntity;
import com.cydavo.home.presenter.base.MvpView;

public interface LoginView extends MvpView {


    /**
     * 登录结果
     */
    void onLoginResult(int result, LoginResponseEntity data, String msg);


    String getRequestTag();
}
