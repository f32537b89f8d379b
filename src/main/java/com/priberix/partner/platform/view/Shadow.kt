/*
 * Draws a white rounded rectangle with a blurred, offset shadow behind its children. initView
 * reads the styled attributes once. It then pads the layout by the four side heights, so the
 * children sit inside the band where the shadow falls, and switches the view to a software layer.
 * Each dispatchDraw paints the rectangle inside that padding with Paint.setShadowLayer, then draws
 * the children over it.
 */
package com.priberix.partner.platform.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.priberix.wm.os.R

class Shadow @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Each side's inset is in pixels and is used both as padding and as that edge of the drawn
     * rectangle, which leaves room for the shadow outside the rectangle.
     */
    private var shadowTopHeight = 0
    private var shadowRightHeight = 0
    private var shadowLeftHeight = 0
    private var shadowBottomHeight = 0
    private var shadowOffsetY = 0
    private var shadowOffsetX = 0
    private var shadowRadius = 0
    /**
     * This value is the blur radius of the shadow layer, not a corner radius, and the setter
     * invalidates so the next draw uses the new value.
     */
    var shadowRound = 0
        set(shadowRound) {
            field = shadowRound
            invalidate()
        }
    private var shadowColor = 0

    init {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.Shadow)

        // The blur value is read as a plain int and the corner radius as a pixel size with a 0 px
        // default, while the four heights and both offsets fall back to dp defaults converted by
        // dp2px.
        shadowRound = typedArray.getInt(R.styleable.Shadow_shadow_round, DEFAULT_VALUE_SHADOW_ROUND)
        shadowColor = typedArray.getColor(R.styleable.Shadow_shadow_color, resources.getColor(DEFAULT_VALUE_SHADOW_COLOR))
        shadowTopHeight = typedArray.getDimensionPixelSize(R.styleable.Shadow_shadow_top_height, dp2px(context, DEFAULT_VALUE_SHADOW_TOP_HEIGHT.toFloat()))
        shadowRightHeight = typedArray.getDimensionPixelSize(R.styleable.Shadow_shadow_right_height, dp2px(context, DEFAULT_VALUE_SHADOW_RIGHT_HEIGHT.toFloat()))
        shadowLeftHeight = typedArray.getDimensionPixelSize(R.styleable.Shadow_shadow_left_height, dp2px(context, DEFAULT_VALUE_SHADOW_LEFT_HEIGHT.toFloat()))
        shadowBottomHeight = typedArray.getDimensionPixelSize(R.styleable.Shadow_shadow_bottom_height, dp2px(context, DEFAULT_VALUE_SHADOW_BOTTOM_HEIGHT.toFloat()))
        shadowOffsetY = typedArray.getDimensionPixelSize(R.styleable.Shadow_shadow_offset_y, dp2px(context, DEFAULT_VALUE_SHADOW_OFFSET_Y.toFloat()))
        shadowOffsetX = typedArray.getDimensionPixelSize(R.styleable.Shadow_shadow_offset_x, dp2px(context, DEFAULT_VALUE_SHADOW_OFFSET_X.toFloat()))
        shadowRadius = typedArray.getDimensionPixelSize(R.styleable.Shadow_shadow_radius, DEFAULT_VALUE_SHADOW_RADIUS)

        typedArray.recycle()

        this.setPadding(shadowLeftHeight, shadowTopHeight, shadowRightHeight, shadowBottomHeight)
        // Hardware-accelerated canvases before API 28 ignore setShadowLayer on shapes, so a
        // software layer keeps the shadow visible.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    override fun dispatchDraw(canvas: Canvas) {
        val shadowPaint = Paint()
        shadowPaint.color = Color.WHITE
        shadowPaint.style = Paint.Style.FILL
        shadowPaint.isAntiAlias = true


        // With a width of 200 px and all heights at 14 px, the rectangle spans 14 to 186
        // horizontally and leaves the padding band free for the blur.
        val left = shadowLeftHeight.toFloat()
        val top = shadowTopHeight.toFloat()
        val right = width.toFloat() - shadowRightHeight
        val bottom = height.toFloat() - shadowBottomHeight


        shadowPaint.setShadowLayer(shadowRound.toFloat(), shadowOffsetX.toFloat(), shadowOffsetY.toFloat(), shadowColor)
        val rect = RectF(left, top, right, bottom)

        canvas.drawRoundRect(rect, shadowRadius.toFloat(), shadowRadius.toFloat(), shadowPaint)
        canvas.save()
        // The children are drawn after the rectangle, so they sit on top of the white fill.
        super.dispatchDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    companion object {

        private const val DEFAULT_VALUE_SHADOW_ROUND = 10
        private val DEFAULT_VALUE_SHADOW_COLOR = R.color.shadow_default_color
        private const val DEFAULT_VALUE_SHADOW_TOP_HEIGHT = 5
        private const val DEFAULT_VALUE_SHADOW_RIGHT_HEIGHT = 5
        private const val DEFAULT_VALUE_SHADOW_LEFT_HEIGHT = 5
        private const val DEFAULT_VALUE_SHADOW_BOTTOM_HEIGHT = 5
        private const val DEFAULT_VALUE_SHADOW_OFFSET_Y = 0
        private const val DEFAULT_VALUE_SHADOW_OFFSET_X = 1
        private const val DEFAULT_VALUE_SHADOW_RADIUS = 0

        fun dp2px(context: Context, dipValue: Float): Int {
            val m = context.resources.displayMetrics.density
            // Adding 0.5 before truncating rounds to the nearest pixel, so 5 dp at density 2.75
            // gives 13.75 + 0.5 = 14.25, which becomes 14.
            return (dipValue * m + 0.5f).toInt()
        }
    }
}
