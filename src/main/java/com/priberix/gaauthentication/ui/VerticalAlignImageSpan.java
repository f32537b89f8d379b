/*
 * ImageSpan that draws its drawable centered on the middle of the line's glyphs, instead of on its
 * default alignment.
 */
package com.priberix.gaauthentication.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class VerticalAlignImageSpan extends ImageSpan {
    public VerticalAlignImageSpan(Drawable d) {
        super(d);
    }

    public VerticalAlignImageSpan(Drawable b, int verticalAlignment) {
        super(b, verticalAlignment);
    }

    /**
     * Draws the drawable vertically centered on the text of the line.
     */
    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The text center is y plus (ascent+descent)/2, minus the drawable's bounds center. With
        // y=100, ascent=-30 and descent=10 the text center is 90. Bounds 0..40 give a center of
        // 20, so transY is 70.
        int transY = (int) ((fm.ascent + y + y + fm.descent) / 2 - (b.getBounds().bottom + b.getBounds().top) / 2);
        // save and restore keep this translation from affecting later drawing on the canvas.
        canvas.save();
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

}
