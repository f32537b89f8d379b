/*
 * Static helpers for the image code: log the current call stack, check whether a view's host
 * Activity is gone, and turn a border color string into a color int.
 */
package com.priberix.image.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.priberix.burycode.CollectionTryCatchInfo;

public final class Utils {

    private Utils() {
    }

    /**
     * 打印当前调用栈，便于定位出问题的调用方
     */
    public static void printStackTrace(String tag) {
        Log.e(tag, Log.getStackTraceString(new Throwable("stack")));
    }

    /**
     * View 所在的 Activity 是否已经销毁（不在 Activity 中时为 false）
     */
    public static boolean isActivityDestory(View view) {
        // A null view is reported as destroyed (true), unlike a view outside any Activity, which
        // gets false.
        if (view == null) {
            return true;
        }
        Context context = view.getContext();
        // Unwraps ContextWrapper layers, such as a themed wrapper, until it reaches an Activity or
        // a context that is not a wrapper.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return false;
    }

    /**
     * 描边色值转为颜色，空或不能解析时为透明
     */
    public static int checkBorderColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return Color.TRANSPARENT;
        }
        try {
            // Accepts #RRGGBB, #AARRGGBB or a known color name; "FF0000" without the '#' throws
            // and falls back to transparent.
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            CollectionTryCatchInfo.collectCatchException(e);
            return Color.TRANSPARENT;
        }
    }
}
