/*
 * Callbacks for showing progress, errors, toasts, loading and empty states, and for navigating
 * back.
 */
package com.cydavo.home.presenter.view;

import com.cydavo.home.presenter.base.MvpView;

public interface ControlView extends MvpView {


    void showProgress(float progress, int duration);

    void showError(String msg);

    void showToast(String msg);

    void showLoading();

    void hideLoading();


    void showEmpty();

    void navigateBack();
}
