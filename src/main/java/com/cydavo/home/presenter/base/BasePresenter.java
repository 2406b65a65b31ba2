/*
 * Holds a view of type T. detachView sets it to null, so subclasses must check it before use.
 */
package com.cydavo.home.presenter.base;

public abstract class BasePresenter<T extends MvpView> {

    /**
     * View实体
     */
    protected T view;

    protected BasePresenter() {
    }

    protected BasePresenter(T view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }


}
