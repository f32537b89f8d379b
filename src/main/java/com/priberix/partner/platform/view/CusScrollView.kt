/*
 * A NestedScrollView that skips moves that are more horizontal than vertical, so it does not
 * scroll on sideways drags. It also reports each touch-down position to an optional listener.
 */
package com.priberix.partner.platform.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.core.widget.NestedScrollView

import com.priberix.partner.framework.util.DMLog

import kotlin.math.abs

class CusScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr) {

    /**
     * Receives the coordinates of every ACTION_DOWN.
     */
    var listener : TouchInterceptListener? = null
    /**
     * lastX and lastY hold the down position, so each move's dx and dy are measured from the start
     * of the gesture, not from the previous move.
     */
    var lastX : Float? = 0f
    var lastY : Float? = 0f
    var touchIntercept = false

    interface TouchInterceptListener{
        fun intercept(x:Float?,y:Float?)
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        var action = ev?.action
        var x = ev?.x
        var y = ev?.y

        when (action){
            MotionEvent.ACTION_DOWN -> {
                lastX = x
                lastY = y
                listener?.intercept(x,y)
            }
            MotionEvent.ACTION_MOVE -> {
                // The !! operators throw if a move event or its coordinates are null.
                var dx = x!! - lastX!!
                var dy = y!! - lastY!!
                DMLog.d("dx = "+ abs(dx) +" dy = "+ abs(dy) )

                // Example: down at (100,100), move to (130,110) gives dx 30 > dy 10, so false is
                // returned and super is skipped for that move. A move to (105,140) goes to super,
                // which can scroll.
                touchIntercept = if(abs(dx) > abs(dy)){
                    false
                }else{
                    super.onTouchEvent(ev)
                }

                return touchIntercept
            }
            MotionEvent.ACTION_UP ->{
            }
        }

        // Down, up and all other actions always reach NestedScrollView's own handling.
        return super.onTouchEvent(ev)
    }
}
