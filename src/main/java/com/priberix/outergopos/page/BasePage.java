/*
 * Base for the POS pages. Built with an Activity, it initializes the OuterGoApp singleton once and
 * registers it as a lifecycle observer. It points the app and the status bar helper at the
 * activity, saves the current status bar color and style, then applies a translucent dark style.
 * onPageDestroy puts the saved color and style back. It also fills tv_store_name when the layout
 * has one, and hands scanCode on to the onScanCode hook.
 */
package com.priberix.outergopos.page;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.priberix.gabridge.page.Page;
import com.priberix.outergopos.R;
import com.priberix.outergopos.bean.device.AppInfo;
import androidx.lifecycle.LifecycleOwner;

import com.priberix.outergopos.OuterGoApp;
import com.priberix.outergopos.util.OutergoStatusBarHelper;

public class BasePage extends Page  {

    private int oldColor;


    private String oldStyle;
    public BasePage( Context context) {
        super(context);
        if (context instanceof Activity) {

            Activity activity = (Activity) context;
            // The POS sub-app starts with the first of its pages that the navigator opens.
            if (OuterGoApp.getInstance().getContext() == null) {
                OuterGoApp.getInstance().init(activity.getApplicationContext());
                // Only the first initializing page registers the observer, so later pages do not
                // add it again.
                if (activity instanceof LifecycleOwner) {
                    ((LifecycleOwner) activity).getLifecycle().addObserver(OuterGoApp.getInstance());
                }
            }
            OuterGoApp.getInstance().setActivity(activity);
            OutergoStatusBarHelper.getInstance().setActivity(activity);
            // 保存之前的状态栏设置
            oldColor = OutergoStatusBarHelper.getInstance().getStatusBarColor(activity);
            oldStyle = OutergoStatusBarHelper.getInstance().getStatusBarStyle(activity);

            OutergoStatusBarHelper.getInstance().setDefaultColor();
            OutergoStatusBarHelper.getInstance().setTranslucent(true);
            OutergoStatusBarHelper.getInstance().setBarDarkStyle();
        }
    }

    @Override
    public void onPageDestroy() {
        // 恢复状态栏透明
        OutergoStatusBarHelper.getInstance().setTranslucent(true);
        // 恢复状态栏颜色
        if (oldColor != -1) {
            // A saved color of -1 is skipped and the current color kept. When the context was not
            // an Activity nothing was saved, so oldColor is 0 and is applied here.
            OutergoStatusBarHelper.getInstance().setColor(oldColor, true);
        }
        // 恢复状态栏样式
        if (TextUtils.equals(oldStyle, "dark-content")) {
            OutergoStatusBarHelper.getInstance().setBarDarkStyle();
        } else {
            OutergoStatusBarHelper.getInstance().setBarLightStyle();
        }
        super.onPageDestroy();
    }

    public void onResume() {

    }

    @Override
    public void onPageInit() {
        super.onPageInit();
        // Layouts without this view give null, and the text is skipped.
        TextView tv_store_name=(TextView)findViewById(R.id.tv_store_name);
        if(tv_store_name!=null){
            tv_store_name.setText(AppInfo.getInstance().getStoreName());
        }
    }



    @Override
    public void onPageWillBeShown() {
        super.onPageWillBeShown();
    }

    @Override
    public void pageReload() {
        super.pageReload();
    }

    public void scanCode(String result){
        // Only forwards the scan result. Subclasses override onScanCode, which does nothing here.
        onScanCode(result);
    }
    public void onScanCode(String result){

    }
}
