package com.priberix.gacommon.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.priberix.burycode.CollectionTryCatchInfo;

import java.lang.reflect.Field;

/**
 * 手机UI长度单位转换
 *
 */
public class SizeUtils {

    /**
     * 根据手机的分辨率从dp单位转成px(像素)，做了四舍五入
     * @param ctx
     * @param dpValue
     * @return
     */
    public static int dp2px(Context ctx, float dpValue) {
        final float scale = getDisplayMetrics(ctx).density;
        // Adding 0.5 before truncating rounds to nearest for positive values: 10dp at density 2.75
        // is 27.5 + 0.5 = 28px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从dp单位转成px(像素)，做了四舍五入
     * @param ctx
     * @param dpValue
     * @return
     */
    public static int dp2px(Context ctx, int dpValue) {
        final float scale = getDisplayMetrics(ctx).density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 视图比例不变情况下，通过视图W/H其中的一个参数，获取 另一个参数值
     * @param src_width
     * @param src_height
     * @param resultWidth
     */
    public static int getCalculateViewHeight(final int src_width, final int src_height, final int resultWidth) {
        // The math is done in double so src_height * resultWidth cannot overflow int; src_width 0
        // makes it Infinity, which intValue turns into Integer.MAX_VALUE.
        return Double.valueOf(1D * Integer.valueOf(src_height) * resultWidth / src_width).intValue();
    }

    /**
     * 视图比例不变情况下，通过视图W/H其中的一个参数，获取 另一个参数值
     * @param src_width
     * @param src_height
     * @param resultHeight
     */
    public static int getCalculateViewWidth(final int src_width, final int src_height, final int resultHeight) {
        // Same overflow guard; a src_height of 0 gives Integer.MAX_VALUE.
        return Double.valueOf(1D * Integer.valueOf(src_width) * resultHeight / src_height).intValue();
    }

    /**
     * 获取当前设备的像素密度
     * 
     * @param ctx
     * @return
     */
    public static float getDensity(Context ctx) {
        return getDisplayMetrics(ctx).density;
    }

    /**
     * 获取当前设备的dpi
     * 
     * @param ctx
     * @return
     */
    public static int getDensityDpi(Context ctx) {
        return getDisplayMetrics(ctx).densityDpi;
    }

    private static DisplayMetrics getDisplayMetrics(Context ctx) {
        // A null context falls back to system metrics, which ignore app-level configuration
        // overrides.
        Resources resources = ctx != null ? ctx.getResources() : Resources.getSystem();
        return resources.getDisplayMetrics();
    }

    /**
     * 获取屏幕的真实高度（注：是 px 单位的屏幕高度）
     * 
     * @param context
     * @return 返回屏幕高度单位是 px
     */
    public static int getRealScreenHeight(Context context) {
        // Unlike the other getters, this one needs a non-null context.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // getRealMetrics includes system decorations such as the navigation bar, so it can exceed
        // getScreenHeight.
        windowManager.getDefaultDisplay().getRealMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * 获取系统内部设定的屏幕高度（注：是 px 单位的屏幕高度）
     * 
     * @param ctx
     * @return 返回屏幕高度单位是 px
     */
    public static int getScreenHeight(Context ctx) {
        return getDisplayMetrics(ctx).heightPixels;
    }

    /**
     * 获取手机屏幕高度（注：是 dp 单位的屏幕高度）
     * 
     * @param ctx
     * @return 返回屏幕高度单位是 dp
     */
    public static int getScreenHeightAsDp(Context ctx) {
        DisplayMetrics displayMetrics = getDisplayMetrics(ctx);
        // The result is truncated, not rounded: 2340px at density 2.75 gives 850.9, which becomes
        // 850dp.
        return (int) (displayMetrics.heightPixels / displayMetrics.density);
    }

    /**
     * 获取手机屏幕的大小(高x宽)，分辨率
     * 
     * @param ctx
     * @return
     */
    public static String getScreenSize(Context ctx) {
        DisplayMetrics screenMetrics = getDisplayMetrics(ctx);
        // Height is given first: for example "2340*1080".
        return screenMetrics.heightPixels + "*" + screenMetrics.widthPixels;
    }

    /**
     * 获取系统内部设定的屏幕宽度（注：是 px 单位的屏幕宽度）
     * 
     * @param ctx
     * @return 返回屏幕宽度单位是 px
     */
    public static int getScreenWidth(Context ctx) {
        return getDisplayMetrics(ctx).widthPixels;
    }

    /**
     * 获取手机屏幕宽度（注：是 dp 单位的屏幕宽度）
     * 
     * @param ctx
     * @return 返回屏幕宽度单位是 dp
     */
    public static int getScreenWidthAsDp(Context ctx) {
        DisplayMetrics displayMetrics = getDisplayMetrics(ctx);
        return (int) (displayMetrics.widthPixels / displayMetrics.density);
    }

    /**
     * 获取手机状态栏高度
     *
     * @param context
     * @return
     */
    public static int getStatusBarHeight(Context context) {
        int num = 0;
        try {
            // The internal dimen id is read by reflection; if it is unavailable the method returns
            // 0.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object exSourcesString = clazz.newInstance();
            Field field = clazz.getField("status_bar_height");
            int id = Integer.parseInt(field.get(exSourcesString).toString());
            num = context.getResources().getDimensionPixelSize(id);
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        return num ;
    }

    /**
     * 获取手机状态栏高度 DP
     *
     * @param context
     * @return
     */
    public static int getStatusBarHeightAsDp(Context context) {
        return px2dp(context, getStatusBarHeight(context));
    }

    /**
     * 根据手机的分辨率从px(像素)单位转成dp，做了四舍五入
     * @param ctx
     * @param pxValue
     * @return
     */
    public static int px2dp(Context ctx, float pxValue) {
        final float scale = getDisplayMetrics(ctx).density;
        // For 77px at density 2.75 this gives 28 + 0.5, which truncates to 28dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从px(像素)单位转成sp，做了四舍五入(注意：此处使用的是 scaledDensity)
     * @param ctx
     * @param pxValue
     * @return
     */
    public static int px2sp(Context ctx, int pxValue) {
        // scaledDensity includes the user's font scale, so results change with system font size.
        final float scaledDensity = getDisplayMetrics(ctx).scaledDensity;
        return (int) (pxValue / scaledDensity + 0.5f);
    }

    /**
     * 根据手机的分辨率从sp单位转成px(像素)(注意：此处使用的是 scaledDensity) ，做了四舍五入
     *
     * @param ctx
     * @param spValue
     * @return
     */
    public static int sp2px(Context ctx, int spValue) {
        final float scaledDensity = getDisplayMetrics(ctx).scaledDensity;
        return (int) (spValue * scaledDensity + 0.5f);
    }
}
