/*
 * Runs the main screen's network flows through MainModel and reports the results to the attached
 * view. downloadApkAndInstall saves the downloaded APK under a fixed file name and then installs
 * it. queryDevice stores the returned device data in AppInfo and passes its ts value to the HTTP
 * helpers before telling the view. Its callbacks come through ObjectHttpListener and so run on the
 * UI thread.
 */
package com.priberix.outergopos.mvp.presenter;

import android.app.Activity;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.outergopos.OuterGoApp;
import com.priberix.outergopos.bean.device.AppInfo;
import com.priberix.outergopos.bean.device.DeviceCommonVo;
import com.priberix.outergopos.mvp.model.MainModel;
import com.priberix.outergopos.mvp.module.MainActivityModule;
import com.priberix.outergopos.net.listener.FileDownloadHttpListener;
import com.priberix.outergopos.net.listener.ObjectHttpListener;
import com.priberix.outergopos.util.AppUtils;
import com.priberix.outergopos.util.GHttpUtil;
import com.priberix.outergopos.util.L;
import com.priberix.outergopos.util.OpenHttpUtil;
import com.priberix.outergopos.util.PathUtil;

import java.io.File;

/**
 * 功能描述: 调用model层实现获取数据逻辑
 */
public class MainPresenter extends BasePresenter<MainActivityModule.View> implements MainActivityModule.Presenter {

    /**
     * Created once in the constructor and used for every request.
     */
    private MainActivityModule.Model model;

    public MainPresenter() {
        model = new MainModel();
    }

    @Override
    public void queryUpdate(android.app.Activity activity) {

    }

    @Override
    public void downloadApkAndInstall(String url) {
        model.downloadApk(url, new FileDownloadHttpListener() {
            @Override
            public String getSavePathFile() {
                //可以在这里修改路径
                return PathUtil.getApkPath() + "update.apk";
            }

            @Override
            protected void onProgress(int progress) {
                L.d("文件下载中：" + progress);
            }

            @Override
            public void onError(String code, String message) {
                // Download errors reach the view unchanged; install errors below reuse this
                // callback.
                mView.onDownloadAndInstallFail(code, message);
            }

            @Override
            public void onSuccess(String data) {
                //安装apk
                try {
                    // data is treated as the saved file's path. If installation throws, the
                    // exception is recorded by CollectionTryCatchInfo and reported to the view as
                    // code -1 with the exception's message.
                    AppUtils.installApkFile(OuterGoApp.getInstance().getContext(), new File(data));
                } catch (Exception e) {
                    CollectionTryCatchInfo.collectCatchException(e);
                    mView.onDownloadAndInstallFail("-1", e.getMessage());
                }
            }
        });
    }

    @Override
    public void queryDevice() {
        // onError covers network, HTTP-status and JSON-parse problems, and onFail covers a server
        // code other than 0000. Both end in onQueryDeviceFail, and each first checks that the view
        // is still attached.
        model.queryDevice(new ObjectHttpListener<DeviceCommonVo>() {
            @Override
            public void onError(String code, String message) {
                if (isViewAttached()) {
                    mView.onQueryDeviceFail(code, message);
                }
            }

            @Override
            public void onFail(String code, String message) {
                if (isViewAttached()) {
                    mView.onQueryDeviceFail(code, message);
                }
            }

            @Override
            public void onSuccess(DeviceCommonVo data) {
                // A null payload skips storing and HTTP setup, but the view is still told that the
                // query succeeded.
                if (data != null) {
                    // AppInfo and both HTTP helpers are set before the view is notified, so code
                    // reacting to onQueryDeviceSuccess already sees the new device info.
                    AppInfo.getInstance().update(data);
                    GHttpUtil.initHttpOrHttps(data.getTs());
                    OpenHttpUtil.initHttpOrHttps(data.getTs());
                    L.d("设备信息获取成功");
                }

                if (isViewAttached()) {
                    mView.onQueryDeviceSuccess();
                }
            }
        });
    }

}
