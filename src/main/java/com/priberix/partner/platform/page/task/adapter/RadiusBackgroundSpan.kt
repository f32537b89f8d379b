/*
 * Draws the spanned text as a small badge: a rounded rectangle filled with the host paint, with
 * the text drawn inside it in a separate, smaller paint and centred. getSize measures with that
 * same paint, so the layout leaves room for the badge and its margins.
 */
package com.priberix.partner.platform.page.task.adapter

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import android.text.style.ReplacementSpan
import androidx.core.content.ContextCompat
import com.priberix.partner.framework.SuperApplication
import com.priberix.partner.framework.util.AndroidUtil
import com.priberix.wm.os.R

class RadiusBackgroundSpan : ReplacementSpan() {
    val radius = AndroidUtil.dp2px(SuperApplication.getContext(), 2)
    val margin = AndroidUtil.dp2px(SuperApplication.getContext(), 6)

    /**
     * Built anew from the host paint on every call, so getSize and draw measure the text
     * identically.
     */
    private fun getCustomTextPaint(srcPaint: Paint): TextPaint {
        val textPaint = TextPaint(srcPaint)
        textPaint.textSize = AndroidUtil.dp2px(SuperApplication.getContext(), 11).toFloat()
        textPaint.color = ContextCompat.getColor(SuperApplication.getContext(), R.color.colorf5)
        return textPaint
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        val customTextPaint = getCustomTextPaint(paint)
        val textWidth = customTextPaint.measureText(text, start, end).toInt()
        val roundRectF = RectF()
        roundRectF.top = (top + margin / 2).toFloat()
        roundRectF.bottom = (bottom - margin / 2).toFloat()
        roundRectF.left = (x + margin)
        // Example: margin 18 and textWidth 60 give left x+18 and right x+96, and the text starts
        // at x+27; getSize reserved 132, which leaves 36 after the badge.
        roundRectF.right = (roundRectF.left + textWidth + margin)
        paint.color = ContextCompat.getColor(SuperApplication.getContext(), R.color.color1a)
        canvas.drawRoundRect(roundRectF, radius.toFloat(), radius.toFloat(), paint)
        val fontMetrics = customTextPaint.fontMetrics
        // Centre of the glyph box when the baseline is at y. h is how far that centre lies below
        // the line's centre, so drawing at y - h centres the text. Example: top 0, bottom 60, y
        // 45, ascent -30 and descent 8 give 34, 30, h 4 and baseline 41.
        val infoH = (fontMetrics.ascent + y + y + fontMetrics.descent) / 2
        val textHeight = (top + bottom) / 2
        val h = infoH - textHeight
        canvas.drawText(
            text, start, end, x + (margin + (((roundRectF.right - roundRectF.left) - textWidth) / 2).toInt()),
            y.toFloat() - h.toInt(),
            customTextPaint
        )
    }

    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        val customTextPaint = getCustomTextPaint(paint)
        val width = customTextPaint.measureText(text, start, end).toInt()
        return width + margin * 4
    }
}
