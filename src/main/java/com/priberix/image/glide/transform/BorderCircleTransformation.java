/*
 * Turns a bitmap into a circle with an optional colored ring around its edge, as a Glide
 * transformation. transform crops through Glide's circleCrop and, unless borderWidth is zero,
 * strokes a circle on top of the cropped result. equals, hashCode and updateDiskCacheKey all
 * depend on borderColor and borderWidth, so Glide treats instances with the same two values as the
 * same transformation when caching.
 */
package com.priberix.image.glide.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * 带描边的图片圆形转换
 */
public class BorderCircleTransformation extends BitmapTransformation {
    private static final String ID = "com.priberix.image.glide.transformations.BorderCircleTransformation.2";
    private static final int VERSION = 1;

    private int borderColor; //描边颜色
    private int borderWidth; //描边宽度

    public BorderCircleTransformation(int borderColor, int borderWidth) {
        this.borderColor = borderColor;
        this.borderWidth = borderWidth;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof BorderCircleTransformation) {
            BorderCircleTransformation other = (BorderCircleTransformation) o;
            return (other.borderColor == this.borderColor && other.borderWidth == this.borderWidth);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Glide compares transformations for its memory cache with equals and hashCode, so a new
        // field must be added here, in equals and in updateDiskCacheKey together.
        return -1190581845 + borderColor * 100 + borderWidth * 10;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Crops to a circle in a square bitmap sized from outWidth x outHeight, so the border below
        // is drawn in the result bitmap's own coordinates.
        Bitmap result = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
        result.setDensity(toTransform.getDensity());
        if (this.borderWidth == 0) {
            return result;
        }

        //带描边的圆形图片处理
        Paint paint = new Paint();
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(borderWidth);
        // Pulling the radius in by half the stroke keeps the whole ring inside the bitmap: for a
        // 100x100 result and width 4 the radius is 50 - 2 = 48, so the stroke covers 46 to 50.
        float radius = Math.min(result.getWidth(), result.getHeight()) / 2F - borderWidth / 2F;
        Canvas canvas = new Canvas(result);
        canvas.drawCircle(result.getWidth() / 2F, result.getHeight() / 2F, radius, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + borderColor + borderWidth).getBytes(CHARSET));
    }
}
