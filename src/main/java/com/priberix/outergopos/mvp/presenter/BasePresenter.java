/*
 * Keeps a reference to one view between attachView and detachView; isViewAttached tells callers
 * whether mView may be used.
 */
package com.priberix.outergopos.mvp.presenter;

import com.priberix.outergopos.mvp.base.BaseView;

/**
 * 功能描述: presenter基类，持有绑定的视图
 */
public class BasePresenter<V extends BaseView> {

    protected V mView;

    public void attachView(V view) {
        mView = view;
    }

    public void detachView() {
        mView = null;
    }

    public boolean isViewAttached() {
        return mView != null;
    }
}
