/*
 * Builds a horizontal legend entry: an 8dp colored dot from CircleView, a 4dp gap, then the value
 * in 12dp dark text. The 8dp right padding spaces out entries placed side by side.
 */
package com.priberix.partner.platform.view

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import com.priberix.partner.framework.util.DensityUtils
import com.priberix.wm.os.R

class ChartInfoLabel (context: Context?, var value: String?, color: String?) : LinearLayout(context) {

    var tv: TextView? = null
    var v: CircleView? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // The context is force-unwrapped here, so a null context throws during construction.
        setPadding(0, 0,DensityUtils.dp2px(context!!, 8f), 0)
        tv = TextView(context)
        // The color string is only stored at this point. It is parsed when the dot is drawn.
        v = CircleView(context, color)
        tv?.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12f);
        tv?.setTextColor(resources.getColor(R.color.text_1a1a1a))
        // The text is set once, so changing value afterwards does not update the TextView.
        tv?.text = value

        var params = LayoutParams(
            DensityUtils.dp2px(context, 8f),
            DensityUtils.dp2px(context, 8f)
        )
        params.rightMargin = DensityUtils.dp2px(context, 4f)
        addView(v, params)
        addView(tv, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }
}
