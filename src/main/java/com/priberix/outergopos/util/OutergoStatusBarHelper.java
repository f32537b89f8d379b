/*
 * Controls the Android status bar of one Activity for the React Native layer: it reports the bar's
 * height in density-independent pixels, reads and changes its colour and icon style, hides or
 * shows it, and lets content draw beneath it. A single eagerly created instance holds the
 * Activity, which setActivity must supply before getConstants or any setter. While the Activity is
 * null, the setters return without doing anything. Each change is posted to the UI thread inside a
 * try block that reports and prints any RuntimeException instead of letting it propagate.
 */
package com.priberix.outergopos.util;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.core.view.ViewCompat;

import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.PixelUtil;
import com.priberix.burycode.CollectionTryCatchInfo;

import java.util.Map;

public class OutergoStatusBarHelper {

    /**
     * Created at class load, so getInstance never returns null; the protected constructor still
     * permits subclasses.
     */
    private static OutergoStatusBarHelper instance = new OutergoStatusBarHelper();

    /**
     * Used by getConstants and the setters; getStatusBarColor and getStatusBarStyle ignore it in
     * favour of their own parameter.
     */
    private Activity mActivity;
    private static final String HEIGHT_KEY = "HEIGHT";

    protected OutergoStatusBarHelper() {
    }

    public static OutergoStatusBarHelper getInstance() {
        return instance;
    }

    /**
     * Looks up the platform's status_bar_height dimension and converts its pixel size to DIP, so
     * 72px at density 3 gives 24.0. When the resource id is 0 the height stays 0.0. Needs
     * setActivity to have been called first.
     */
    public Map<String, Object> getConstants(){
        final Context context = mActivity;
        final int statusBarId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        float statusBarHeight = 0.0f;

        if(statusBarId > 0) {
            final int statusBarHeightPixels = context.getResources().getDimensionPixelSize(statusBarId);
            statusBarHeight = PixelUtil.toDIPFromPixel(statusBarHeightPixels);
        }

        return MapBuilder.of(HEIGHT_KEY, statusBarHeight);
    }

    public int getStatusBarColor(Activity mActivity) {

        // Window.getStatusBarColor exists only from API 21, so older devices and a null Activity
        // report white.
        if(mActivity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return Color.WHITE;
        }

        int color;
        try {
            color = mActivity.getWindow().getStatusBarColor();
        } catch (RuntimeException e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
            color = Color.WHITE; // Failed to get status bar color
        }

        return color;
    }

    public String getStatusBarStyle(Activity mActivity) {

        if(mActivity == null) {
            return "light-content";
        }

        // The light-status-bar flag exists only from API 23, so older devices always report
        // light-content.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return "light-content";
        }

        String style;
        try {
            int flags = mActivity.getWindow().getDecorView().getSystemUiVisibility();

            // Compares the whole visibility bitmask for equality, so dark-content is reported only
            // when the light-status-bar flag is the sole flag set, which is exactly the value
            // setStyle writes.
            if (flags == View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) {
                return "dark-content";
            } else {
                return "light-content";
            }

        } catch (RuntimeException e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
            style = "light-content";
        }

        return style;
    }

    public void setActivity(Activity mActivity){
        this.mActivity = mActivity;
    }

    public void setBarDarkStyle() {
        setStyle("dark-content");
    }

    public void setBarLightStyle() {
        setStyle("light-content");
    }

    public void setColor(final int color, final boolean animated) {

        // Copied into a final local so the posted Runnable acts on this Activity even if
        // setActivity replaces the field before it runs; the other setters do the same.
        final Activity activity = mActivity;
        if (activity == null) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        // Window changes must happen on the UI thread; when called from another thread this
        // returns before the colour changes.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (animated) {
                        int colorFrom = activity.getWindow().getStatusBarColor();
                        // ArgbEvaluator blends alpha, red, green and blue separately, so black to
                        // white passes through greys; every frame writes the blended colour to the
                        // window over 300 ms.
                        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, color);
                        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animator) {
                                activity.getWindow().setStatusBarColor((Integer) animator.getAnimatedValue());
                            }
                        });
                        colorAnimation.setDuration(300).setStartDelay(0);
                        colorAnimation.start();
                    } else {
                        activity.getWindow().setStatusBarColor(color);
                    }
                } catch (RuntimeException e) {
                    CollectionTryCatchInfo.collectCatchException(e);
                    e.printStackTrace();
                }
            }
        });
    }

    public void setDefaultColor() {
        int color;
        // Transparent from API 23 up, grey below; always animated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = Color.TRANSPARENT;
        } else {
            color = Color.GRAY;
        }
        setColor(color, true);
    }

    public void setHidden(final boolean hidden) {

        final Activity activity = mActivity;

        if(activity == null) {
            return;
        }

        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each branch sets one of the two opposing flags and clears the other, so
                    // afterwards the window carries only the one matching hidden.
                    if (hidden) {
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    } else {
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                } catch (RuntimeException e) {
                    CollectionTryCatchInfo.collectCatchException(e);
                    e.printStackTrace();
                }
            }
        });
    }

    public void setStyle(final String style) {

        final Activity activity = mActivity;
        if (activity == null) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Replaces the whole system UI visibility value, clearing any other flags set
                    // elsewhere; any style other than dark-content writes 0, the light-content
                    // look.
                    activity.getWindow().getDecorView().setSystemUiVisibility(
                            style.equals("dark-content") ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0);
                } catch (RuntimeException e) {
                    CollectionTryCatchInfo.collectCatchException(e);
                    e.printStackTrace();
                }
            }
        });
    }

    public void setTranslucent(final boolean translucent) {

        final Activity activity = mActivity;
        if (activity == null) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    View decorView = activity.getWindow().getDecorView();

                    // The listener lets the view compute its usual insets, then zeroes the top one
                    // so content extends under the status bar; removing the listener restores
                    // default inset handling.
                    if (translucent) {
                        decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                            @Override
                            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                                WindowInsets defaultInsets = v.onApplyWindowInsets(insets);
                                return defaultInsets.replaceSystemWindowInsets(
                                        defaultInsets.getSystemWindowInsetLeft(),
                                        0,
                                        defaultInsets.getSystemWindowInsetRight(),
                                        defaultInsets.getSystemWindowInsetBottom());
                            }
                        });
                    } else {
                        decorView.setOnApplyWindowInsetsListener(null);
                    }
                    // Re-dispatches insets so adding or removing the listener takes effect without
                    // waiting for the system to send new insets.
                    ViewCompat.requestApplyInsets(decorView);
                } catch (RuntimeException e) {
                    CollectionTryCatchInfo.collectCatchException(e);
                    e.printStackTrace();
                }
            }
        });

    }

}
