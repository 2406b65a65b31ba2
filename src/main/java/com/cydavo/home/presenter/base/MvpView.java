/*
 * Empty marker interface that bounds BasePresenter's view type.
 */
package com.cydavo.home.presenter.base;

public interface MvpView {
}
