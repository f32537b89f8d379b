/*
 * Draws a tinted scrim with a rounded hole cut around an anchor view, and a small triangle on the
 * hole's top or bottom edge, then draws its own children over it. setNPositionInfo must run first,
 * because dispatchDraw reads the anchor position and padded rect that it stores.
 */
package com.priberix.partner.framework.view.guide

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.priberix.partner.framework.R
import com.priberix.partner.framework.util.AndroidUtil

/**
 *
 * @Description: LightFrameLayout 只用来显示需要提示的蒙层view
 *
 */
class LightFrameLayout @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyleAttr: Int = 0
) :
        RelativeLayout(context, attributeSet, defStyleAttr) {
    /**
     * Grows the cutout by this many pixels on each side, and is read only when setNPositionInfo
     * runs.
     */
    var padding: Int = 0
    var viewPositionInfo: ViewPositionInfo? = null
    var tipsGravity: Int = 0
    var color: Int = ContextCompat.getColor(context, R.color.color0050) //默认背景色

    var triangleColor: Int = ContextCompat.getColor(context, R.color.color18) //默认三角颜色

    val transColor: Int = ContextCompat.getColor(context, R.color.red) //挖空区域画笔颜色
    val rect: Rect = Rect()
    val paint: Paint = Paint()
    val trianglePaint: Paint = Paint()
    val path: Path = Path()
    val triangleHeight: Float = AndroidUtil.dp2px(context, 8).toFloat()
    var radius: Float = AndroidUtil.dp2px(context, 4).toFloat() // 圆角

    init {
        // Gives the view its own offscreen buffer, so the CLEAR draw erases only the scrim painted
        // here.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null) //使用软件图层绘制

        paint.isAntiAlias = true
        paint.isDither = true

        // The paint takes triangleColor once, here.
        trianglePaint.color = triangleColor
        val padding = AndroidUtil.dp2px(context, 16)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
    }

    override fun dispatchDraw(canvas: Canvas?) {
        canvas?.run logic@{
            drawColor(color)
            save()
            paint.color = transColor
            // CLEAR makes the covered pixels transparent whatever the paint colour is.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            viewPositionInfo?.let {
                // Positions are screen coordinates, so the canvas origin is treated as the screen
                // origin.
                translate(it.positionArray[0].toFloat(), it.positionArray[1].toFloat())
            }
            drawRoundRect(RectF(rect), radius, radius, paint)


            if (tipsGravity == AnchorGravity.top) { //view在锚点的上面
                //定位三角
                val centerX: Float =
                        (rect.left + (rect.right - rect.left) / 2).toFloat()
                val centerY: Float = rect.top.toFloat()

                path.moveTo(centerX, centerY)
                // The apex sits on the hole's top edge, and the base lies triangleHeight above it.
                path.lineTo(centerX - triangleHeight / 2, centerY - triangleHeight)
                path.lineTo(centerX + triangleHeight / 2, centerY - triangleHeight)

                path.lineTo(centerX, centerY)

                drawPath(path, trianglePaint)
            } else if (tipsGravity == AnchorGravity.bottom) {

                val centerX: Float =
                        (rect.left + (rect.right - rect.left) / 2).toFloat()
                val centerY: Float = rect.bottom.toFloat()

                path.moveTo(centerX, centerY)
                // Mirrors the top case: for rect (-8,-8,108,48) and a 16px triangle, centerX is -8
                // + 116/2 = 50 and the points are (50,48), (42,64) and (58,64).
                path.lineTo(centerX - triangleHeight / 2, centerY + triangleHeight)
                path.lineTo(centerX + triangleHeight / 2, centerY + triangleHeight)

                path.lineTo(centerX, centerY)
                drawPath(path, trianglePaint)
            }

            // Undoes the translate; left, right and cover draw no triangle.
            restore()
        }

        // Children are drawn after the scrim, so the tip view stays visible.
        super.dispatchDraw(canvas)
    }


    fun setNPositionInfo(anchorView: View) {
        val p = IntArray(2)
        anchorView.getLocationOnScreen(p)
        viewPositionInfo = ViewPositionInfo(p)
        // The drawing rect is in the anchor's own coordinates, so a 100x40 view with no scroll
        // gives (0,0,100,40), and padding 8 turns that into (-8,-8,108,48).
        anchorView.getDrawingRect(rect)
        rect.set(
                rect.left - padding,
                rect.top - padding,
                rect.right + padding,
                rect.bottom + padding
        )
    }


}
