/*
 * Groups the View, Presenter and Model contracts of the main screen. The presenter calls the
 * model, and results reaching the model's listener come back to the screen as View callbacks.
 * Model is generic over the listener type, so each implementation picks its own callback class.
 */
package com.priberix.outergopos.mvp.module;

import android.app.Activity;

import com.priberix.outergopos.mvp.base.BaseView;

public class MainActivityModule {

    /**
     * 功能描述: 主页面的view
     */
    public interface View extends BaseView {
        /**
         * Reports an update check's outcome: whether an update exists, whether it is forced, and
         * the APK URL to fetch.
         */
        void onQueryUpdate(boolean needUpdate, boolean isForceUpdate, String baseApkUrl);

        /**
         * Covers both download errors and install errors; install errors use code -1.
         */
        void onDownloadAndInstallFail(String code, String message);

        void onDownloadApk(int percent);

        void onQueryDeviceSuccess();

        void onQueryDeviceFail(String code, String message);
    }

    /**
     * 功能描述:模块的提供者（即presenter）的规范接口
     */
    public interface Presenter {
        void queryUpdate(android.app.Activity context);

        void downloadApkAndInstall(String url);

        void queryDevice();
    }

    /**
     * 功能描述: 网络请求的统一接口
     */
    public interface Model<T> {
        /**
         * T is the listener type; MainModel binds it to GAHttpListener.
         */
        void downloadApk(String url, T listener);

        void queryDevice(T listener);
    }

}
