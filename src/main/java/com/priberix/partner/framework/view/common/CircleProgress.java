/*
 * Draws a ring whose blue arc shows a progress value of 0 to 100, with the percentage printed in
 * its centre. setValue clamps the value and redraws, and reset goes back to zero.
 */
package com.priberix.partner.framework.view.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度 0-100，中间显示百分比
 */
public class CircleProgress extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int value;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        // Stroke width and text size are given in dp and turned into pixels with the screen
        // density.
        ringPaint.setStrokeWidth(3 * density);
        textPaint.setColor(Color.parseColor("#4165FC"));
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setValue(int value) {
        // Out-of-range values are clamped: 150 becomes 100, and -5 becomes 0.
        this.value = Math.max(0, Math.min(100, value));
        invalidate();
    }

    public int getValue() {
        return value;
    }

    public void reset() {
        setValue(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = ringPaint.getStrokeWidth();
        // The oval is inset by the stroke width so the thick ring is not clipped at the view's
        // edges.
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        ringPaint.setColor(Color.parseColor("#E5E5E5"));
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        ringPaint.setColor(Color.parseColor("#4165FC"));
        // The arc starts at twelve o'clock (-90 degrees) and sweeps 360 × value / 100: 25 gives a
        // quarter ring.
        canvas.drawArc(oval, -90, 360f * value / 100, false, ringPaint);
        // Ascent is negative, so subtracting half of descent plus ascent centres the text
        // vertically on the ring.
        canvas.drawText(value + "%", getWidth() / 2f, getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
