/*
 * Tiles a page's watermark text diagonally over the whole view. setWatermark stores the text,
 * colour, opacity and size on one shared paint and requests a redraw. onDraw repeats the text on a
 * grid rotated by 30 degrees.
 */
package com.priberix.partner.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * 页面水印：把文字斜向铺满整个视图
 */
public class WatermarkView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text;

    public WatermarkView(Context context) {
        this(context, null);
    }

    public WatermarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * @param text     水印文字
     * @param alpha    透明度 0-1
     * @param fontSize 字号(px)
     * @param color    颜色，如 "#000000"；为空或不合法时用黑色
     */
    public void setWatermark(String text, float alpha, float fontSize, String color) {
        this.text = text;
        int c = Color.BLACK;
        if (!TextUtils.isEmpty(color)) {
            try {
                c = Color.parseColor(color);
            } catch (IllegalArgumentException ignored) {
            }
        }
        // setColor also replaces the paint's alpha, so the opacity must be set after it.
        paint.setColor(c);
        // Opacity 0..1 becomes 0..255 and is clamped: 0.3 gives 76, and 1.5 gives 255.
        paint.setAlpha(Math.max(0, Math.min(255, (int) (alpha * 255))));
        paint.setTextSize(fontSize);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until text, a size and a positive font size are all present.
        if (TextUtils.isEmpty(text) || getWidth() == 0 || getHeight() == 0 || paint.getTextSize() <= 0) {
            return;
        }
        float textWidth = paint.measureText(text);
        // Gaps of two font sizes across and four down: size 20 with text 100 px wide gives steps
        // of 140 and 80.
        float stepX = textWidth + paint.getTextSize() * 2;
        float stepY = paint.getTextSize() * 4;
        canvas.save();
        canvas.rotate(-30, getWidth() / 2f, getHeight() / 2f);
        int diagonal = (int) Math.hypot(getWidth(), getHeight());
        // The grid runs from minus one diagonal to one and a half diagonals, so after rotation
        // about the centre it still covers every corner.
        for (float y = -diagonal; y < diagonal * 1.5f; y += stepY) {
            for (float x = -diagonal; x < diagonal * 1.5f; x += stepX) {
                canvas.drawText(text, x, y, paint);
            }
        }
        canvas.restore();
    }
}
