/*
 * Draws a bitmap into a rounded rectangle whose four corners are rounded or square by bit flags,
 * then strokes a border along the same outline, as a Glide transformation. transform allocates an
 * output the size of the source, fills it through an image shader, and hands both paints to
 * drawRoundRect. drawRoundRect builds one path and draws the fill before the stroke, so the border
 * lies on top of the image. The four fields feed equals, hashCode and the disk cache key.
 */
package com.priberix.image.glide.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * 带描边的图片圆角转换
 */
public class BorderCornerTransformation extends BitmapTransformation {

    private static final String ID = "com.priberix.image.glide.transformations.RoundedCornersTransformation.1";
    private static final int VERSION = 1;

    private int radius; //圆角半径
    private int cornerPos; // 哪些角要变成圆角,每一位对应一个角

    private int borderColor; //描边颜色
    private int borderWidth; //描边宽度

    public BorderCornerTransformation(int radius, int cornerPos, int borderColor, int borderWidth) {
        this.radius = radius;
        this.cornerPos = cornerPos;
        this.borderColor = borderColor;
        this.borderWidth = borderWidth;
    }

    private void drawRoundRect(Canvas canvas, Paint paint, float width, float height, Paint borderPaint) {
        float inset = 0;
        if (borderWidth != 0) {
            // Insetting the frame by half the stroke (an integer half, so width 5 gives 2) keeps
            // the border from being clipped at the bitmap edge.
            inset = borderWidth >> 1;
        }
        Path path = new Path();

        //这里会根据cornerPos的值来换算出对应的圆角半径设置,如果对应的位置为1,则取值radius,否则取值为0
        float[] corners = new float[8];

        int tempCornerPos = cornerPos;
        // Reads the lowest bit first into the last corner slot, and Path.addRoundRect takes x,y
        // radius pairs in the order top-left, top-right, bottom-right, bottom-left. So bit 0 is
        // bottom-left and bit 3 top-left: for cornerPos 12 (binary 1100) only the two top corners
        // get the radius, and bits above the fourth are ignored.
        for (int i = 3; i >= 0; i--) {
            corners[i * 2 + 1] = (tempCornerPos & 0x01) > 0 ? radius : 0;
            corners[i * 2] = (tempCornerPos & 0x01) > 0 ? radius : 0;
            tempCornerPos = tempCornerPos >> 1;
        }

        RectF frame;
        frame = new RectF(inset, inset, width - inset, height - inset);

        path.addRoundRect(frame, corners, Path.Direction.CW);
        canvas.drawPath(path, paint);
        canvas.drawPath(path, borderPaint);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof BorderCornerTransformation) {
            BorderCornerTransformation other = (BorderCornerTransformation) o;
            return (other.radius == this.radius && other.cornerPos == this.cornerPos && other.borderColor == this.borderColor && other.borderWidth == this.borderWidth);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return -1116039136 + radius * 10000 + cornerPos * 1000 + borderColor * 100 + borderWidth * 10;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The output keeps the source's size and ignores outWidth and outHeight; pool.get returns
        // a bitmap of transparent pixels, so the area outside the path stays transparent.
        final int width = toTransform.getWidth();
        final int height = toTransform.getHeight();
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setHasAlpha(true);
        bitmap.setDensity(toTransform.getDensity());
        Canvas canvas = new Canvas(bitmap);
        final Paint imgPaint = new Paint();
        imgPaint.setAntiAlias(true);
        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        imgPaint.setShader(shader);

        Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        drawRoundRect(canvas, imgPaint, width, height, borderPaint);
        return bitmap;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + radius + cornerPos + borderColor + borderWidth).getBytes(CHARSET));
    }
}
