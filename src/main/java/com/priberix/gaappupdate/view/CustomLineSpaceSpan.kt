/*
 * Gives every line it covers a fixed pixel height by rewriting the font metrics that the layout
 * passes to chooseHeight.
 */
package com.priberix.gaappupdate.view

import android.graphics.Paint
import android.text.style.LineHeightSpan

/**
 * Forces the spanned lines to a fixed height.
 */
class CustomLineSpaceSpan(height:Float) : LineHeightSpan {
    private val mHeight:Int;

    init {
        mHeight = Math.ceil(height.toDouble()).toInt();
    }

    override fun chooseHeight(text: CharSequence, start: Int, end: Int, spanstartv: Int, v: Int, fm: Paint.FontMetricsInt) {

        // If the ascent alone is taller than the target, the line becomes all ascent: a target of
        // 18 with ascent -20 gives top and ascent -18, descent and bottom 0.
        if (-fm.ascent > mHeight) {
            fm.ascent = -mHeight;
            fm.top = fm.ascent;
            fm.descent = 0;
            fm.bottom = fm.descent;
        } else {

            if (-fm.ascent + fm.descent > mHeight) {
                fm.top = fm.ascent;
                fm.descent = mHeight + fm.ascent;
                fm.bottom = fm.descent;

            } else if (-fm.ascent + fm.bottom > mHeight) {
                fm.top = fm.ascent;
                fm.bottom = fm.ascent + mHeight;

            } else if (-fm.top + fm.bottom > mHeight) {
                fm.top = fm.bottom - mHeight;
            } else {

                //fill the space
                val bottom = mHeight - (-fm.top + fm.bottom);
                fm.bottom += bottom;
                fm.descent += bottom;
            }
        }
    }

}
