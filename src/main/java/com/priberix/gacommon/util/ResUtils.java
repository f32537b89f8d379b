package com.priberix.gacommon.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.core.content.res.ResourcesCompat;

import com.priberix.burycode.CollectionTryCatchInfo;

import java.io.InputStream;

/**
 * 资源获取工具类
 *
 */
public class ResUtils {
    /**
     * Every getter below reports the failure, logs the resource id, and returns a fallback value
     * instead of throwing.
     */
    private static final String TAG = "ResUtils";


    /**
     * 根据动画资源 ID 获取动画资源
     *
     * @param ctx
     * @param resId 动画资源 ID
     * @return
     */
    public static Animation getAnimResById(Context ctx, int resId) {
        try {
            return AnimationUtils.loadAnimation(ctx, resId);
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
            Log.e(TAG, String.format("id是%1$s的动画资源找不到", resId));
        }
        return null;
    }

    /**
     * 获取指定颜色资源 ID 的颜色值
     *
     * @param ctx
     * @param colorResId 颜色资源 ID
     * @return
     */
    public static int getColorResById(Context ctx, int colorResId) {
        try {
            return ctx.getResources().getColor(colorResId);
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
            Log.e(TAG, String.format("id是%1$s的颜色资源找不到", colorResId));
        }
        // -1 is also the ARGB value of opaque white, so callers cannot tell a failure from a real
        // white color.
        return -1;
    }

    /**
     * 获取指定尺寸资源 ID 的尺寸值
     *
     * @param ctx
     * @param dimenResId 尺寸资源 ID
     * @return
     */
    public static int getDimenResById(Context ctx, int dimenResId) {
        try {
            return ctx.getResources().getDimensionPixelSize(dimenResId);
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
            Log.e(TAG, String.format("id是%1$s的尺寸资源找不到", dimenResId));
        }
        // 0 on failure cannot be told apart from a dimension that really is zero.
        return 0;
    }

    /**
     * 根据图片资源 ID 获取图片资源
     *
     * @param ctx
     * @param resId 图片资源 ID
     * @return
     */
    public static Drawable getDrawableResById(Context ctx, int resId) {
        try {
            // A null theme means theme attributes inside the drawable are not resolved.
            return ResourcesCompat.getDrawable(ctx.getResources(), resId, null);
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
            Log.e(TAG, String.format("id是%1$s的图片资源找不到", resId));
        }
        return null;
    }

    /**
     * 判断指定图片资源 ID 的图片资源是否存在
     *
     * @param ctx
     * @param resId 图片资源 ID
     * @return
     */
    public static int getDrawableResId(Context ctx, int resId) {
        try {
            // The drawable is loaded only to test that it exists, so this costs a full decode; 0
            // means not found.
            ResourcesCompat.getDrawable(ctx.getResources(), resId, null);
            return resId;
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
            Log.e(TAG, String.format("id是%1$s的图片资源找不到", resId));
        }
        return 0;
    }

    /**
     * 根据原始资源 ID 获取原始资源（非图片、其他）
     *
     * @param ctx
     * @param resId 原始资源 ID
     * @return
     */
    public static InputStream getRawResById(Context ctx, int resId) {
        try {
            // The caller owns the returned stream and must close it; null means the resource is
            // missing.
            return ctx.getResources().openRawResource(resId);
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
            Log.e(TAG, String.format("id是%1$s的原始资源找不到", resId));
        }
        return null;
    }

    /**
     * 获取指定文本资源 ID 的文本值
     *
     * @param ctx
     * @param stringResId 文本资源 ID
     * @return
     */
    public static String getStringResById(Context ctx, int stringResId) {
        try {
            return ctx.getResources().getString(stringResId);
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
            Log.e(TAG, String.format("id是%1$s的文本资源找不到", stringResId));
        }
        return "";
    }

    /**
     * 判断指定样式资源 ID 的样式资源是否存在
     *
     * @param ctx
     * @param styleResId 样式资源 ID
     * @return
     */
    public static int getStyleResById(Context ctx, int styleResId) {
        try {
            // Resolving the name only checks that the id exists; it does not check that it is a
            // style.
            ctx.getResources().getResourceName(styleResId);
            return styleResId;
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
            Log.e(TAG, String.format("id是%1$s的样式资源找不到", styleResId));
        }
        return 0;
    }


}
