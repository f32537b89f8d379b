/*
 * Draws a filled circle in a color given as a string. The string is parsed on every onDraw, and
 * every constructor creates the anti-aliased Paint.
 */
package com.priberix.partner.platform.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class CircleView : View {
    private var mPaint: Paint? = null
    /**
     * Read on the next draw. Assigning this field does not request a redraw by itself.
     */
    var mColor: String? = "#000000"

    constructor(context: Context) : super(context) {
        initCircleView()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        initCircleView()
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    ) {
        initCircleView()
    }

    constructor(context: Context?, color: String?) : super(context) {
        this.mColor = color
        initCircleView()
    }

    private fun initCircleView() {
        mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val mPaint = this.mPaint ?: return
        // The string must be something Color.parseColor accepts, such as "#RRGGBB". Otherwise an
        // exception is thrown while drawing.
        mPaint.color = Color.parseColor(mColor)
        // Only width is used for the center and radius. An 8dp-square view gets a 4dp radius
        // centered in it, while a view taller than it is wide gets the circle at its top.
        canvas?.drawCircle(width / 2f, width / 2f, width / 2f, mPaint)
    }
}
