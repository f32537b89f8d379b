/*
 * Converts between dp, sp and pixels using the context's current display metrics.
 */
package com.priberix.partner.framework.util

import android.content.Context
import android.util.TypedValue

object DensityUtils {

    /**
     * toInt truncates toward zero; for example, 1.5dp at density 2.75 gives 4.125, which becomes 4
     * px.
     */
    fun dp2px(context: Context, dpVal: Float): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dpVal, context.resources.displayMetrics
        ).toInt()
    }

    fun sp2px(context: Context, spVal: Float): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            spVal, context.resources.displayMetrics
        ).toInt()
    }

    /**
     * The result is not rounded, so it inverts dp2px only up to that truncation.
     */
    fun px2dp(context: Context, pxVal: Float): Float {
        val scale = context.resources.displayMetrics.density
        return pxVal / scale
    }

    fun px2sp(context: Context, pxVal: Float): Float {
        // scaledDensity includes the user's font scale, so the result can differ from px2dp for
        // the same pixels.
        return pxVal / context.resources.displayMetrics.scaledDensity
    }
}
