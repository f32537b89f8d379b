package com.priberix.partner.framework.util;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.WindowInsets;

import androidx.core.view.ViewCompat;

import com.priberix.burycode.CollectionTryCatchInfo;

/**
 * 状态栏颜色、明暗样式与沉浸，作用于创建它的 Activity 的窗口
 */
public class StatusBarHelper {

    private final Activity mActivity;

    private StatusBarHelper(Activity activity) {
        mActivity = activity;
    }

    public static StatusBarHelper create(Activity activity) {
        return new StatusBarHelper(activity);
    }

    public int getStatusBarColor(Activity activity) {
        if (activity == null) {
            return Color.WHITE;
        }
        try {
            return activity.getWindow().getStatusBarColor();
        } catch (RuntimeException e) {
            CollectionTryCatchInfo.collectCatchException(e);
            return Color.WHITE;
        }
    }

    /**
     * "dark-content" when the status bar shows dark icons, else "light-content".
     */
    public String getStatusBarStyle(Activity activity) {
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        return (flags & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0 ? "dark-content" : "light-content";
    }

    public void setDefaultColor() {
        setColor(Color.TRANSPARENT, true);
    }

    public void setBarDarkStyle() {
        setStyle(true);
    }

    public void setBarLightStyle() {
        setStyle(false);
    }

    public void setColor(final int color, final boolean animated) {
        final Activity activity = mActivity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (animated) {
                        int colorFrom = activity.getWindow().getStatusBarColor();
                        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, color);
                        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animator) {
                                activity.getWindow().setStatusBarColor((Integer) animator.getAnimatedValue());
                            }
                        });
                        colorAnimation.setDuration(300).start();
                    } else {
                        activity.getWindow().setStatusBarColor(color);
                    }
                } catch (RuntimeException e) {
                    CollectionTryCatchInfo.collectCatchException(e);
                }
            }
        });
    }

    /**
     * @param dark true: 深色文字(浅色背景), false: 浅色文字
     */
    private void setStyle(final boolean dark) {
        final Activity activity = mActivity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    View decorView = activity.getWindow().getDecorView();
                    int flags = decorView.getSystemUiVisibility();
                    flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    decorView.setSystemUiVisibility(flags);
                } catch (RuntimeException e) {
                    CollectionTryCatchInfo.collectCatchException(e);
                }
            }
        });
    }

    /**
     * 沉浸式：内容延伸到状态栏下方
     */
    public void setTranslucent(final boolean translucent) {
        final Activity activity = mActivity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    View decorView = activity.getWindow().getDecorView();
                    if (translucent) {
                        decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                            @Override
                            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                                WindowInsets defaultInsets = v.onApplyWindowInsets(insets);
                                return defaultInsets.replaceSystemWindowInsets(
                                        defaultInsets.getSystemWindowInsetLeft(), 0,
                                        defaultInsets.getSystemWindowInsetRight(),
                                        defaultInsets.getSystemWindowInsetBottom());
                            }
                        });
                    } else {
                        decorView.setOnApplyWindowInsetsListener(null);
                    }
                    ViewCompat.requestApplyInsets(decorView);
                } catch (RuntimeException e) {
                    CollectionTryCatchInfo.collectCatchException(e);
                }
            }
        });
    }
}
