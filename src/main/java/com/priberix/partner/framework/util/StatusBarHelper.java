package com.priberix.partner.framework.util;

import android.app.Activity;

import com.priberix.outergopos.util.OutergoStatusBarHelper;

/**
 * 状态栏颜色、明暗样式与沉浸，作用于创建它的 Activity 的窗口
 */
public class StatusBarHelper extends OutergoStatusBarHelper {

    private StatusBarHelper(Activity activity) {
        setActivity(activity);
    }

    public static StatusBarHelper create(Activity activity) {
        return new StatusBarHelper(activity);
    }
}
