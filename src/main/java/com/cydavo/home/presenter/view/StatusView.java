/*
 * Receives a status code with a message, or with a message and a password.
 */
package com.cydavo.home.presenter.view;

import com.cydavo.home.presenter.base.MvpView;

public interface StatusView extends MvpView {

    void onStatus(int code, String message);

    void onStatusDetail(int code, String message, String password);

}
