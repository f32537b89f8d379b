/*
 * Startup page. Each time it is shown, it binds itself to MainPresenter and asks it to query the
 * device; the presenter answers through the MainActivityModule.View callbacks. On success the page
 * routes to the home or login page by token, and on failure it shows the error and the device sn.
 * The download and update callbacks are left empty.
 */
package com.priberix.outergopos.page;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.priberix.burycode.CollectionGalleonAction;
import com.priberix.outergopos.R;
import com.priberix.outergopos.bean.device.AppInfo;
import com.priberix.outergopos.mvp.module.MainActivityModule;
import com.priberix.outergopos.mvp.presenter.MainPresenter;
import com.priberix.outergopos.util.CheckUtil;
import com.priberix.outergopos.util.L;

public class MainPage extends BasePage implements MainActivityModule.View{
    private static final int REQUEST_CODE = 1;
    private MainPresenter mPresenter = new MainPresenter();

    public MainPage(Context context) {
        super(context);
    }

    @Override
    public void onPageDidShown() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.outergopos.page.MainPage", "onPageDidShown");
        // The view is attached before queryDevice so the presenter has a target for its success or
        // failure callback.
        mPresenter.attachView(this);//绑定视图
        mPresenter.queryDevice();
    }

    @Override
    public void onDownloadApk(int percent) {

    }

    @Override
    public void onDownloadAndInstallFail(String code, String msg) {

    }

    @Override
    public void onQueryUpdate(boolean needUpdate, boolean mustUpdate, String url) {
    }

    @Override
    public void onQueryDeviceSuccess() {
        L.d("获取设备信息成功");
        goCart();
    }

    @Override
    public void onQueryDeviceFail(String errorCode, String errorMsg) {
        L.d("获取设备信息失败："+errorCode+","+errorMsg);
        // A failure with no error code still continues when device info is already held in
        // AppInfo, yet the error text and sn are still written below.
        if(errorCode == null && AppInfo.getInstance().getDeviceCommonVo()!=null){
            goCart();
        }
        findViewById(R.id.iv_start_icon).setVisibility(GONE);
        // With a code the text reads code then message, for example code "500" and message
        // "timeout" show "【500】timeout"; without one only the message is shown.
        if(CheckUtil.isNotNull(errorCode)){
            ((TextView)findViewById(R.id.tv_start_info)).setText("【" + errorCode +"】"+errorMsg);
        }else{
            ((TextView)findViewById(R.id.tv_start_info)).setText(errorMsg);
        }
        TextView tvStartSn = (TextView)findViewById(R.id.tv_start_sn);
        tvStartSn.setVisibility(VISIBLE);
        tvStartSn.setText("sn:" + AppInfo.getInstance().getSn());
    }

    private void goCart(){
        // A stored token goes to HomePage, and without one the login page opens with its animation
        // turned off.
        if (!TextUtils.isEmpty(AppInfo.getInstance().getToken()) ) {
            navigator.forward("app://com.priberix.outergopos.page.HomePage");
        } else {
            navigator.forward("app://com.priberix.outergopos.page.LoginPage?@animate=null");
        }
    }
}
