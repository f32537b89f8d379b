/*
 * A card view that detects an upward swipe and fires a callback once. The same gesture detector
 * receives events from both onInterceptTouchEvent and onTouchEvent, so swipes that start over
 * child views are caught too. After the callback fires it is cleared, and setScrollCallback must
 * be called again to re-arm it.
 */
package com.priberix.partner.framework.view.slide

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.cardview.widget.CardView
import androidx.core.view.GestureDetectorCompat
import com.priberix.partner.framework.util.AndroidUtil

class SlideUpFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : CardView(context, attrs, defStyleAttr) {


    private val mDetector: GestureDetectorCompat
    private var callback: (() -> Unit)? = null

    init {
        mDetector = GestureDetectorCompat(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
                // distanceY is the previous y minus the current y, so it is positive when the
                // finger moves up. A move of more than 10 px in one scroll step counts as a swipe.
                val result = distanceY > 10
                if (null != callback && result) {//上滑
                    callback?.invoke()//只回调一次
                    callback = null
                }
                // Returns true even after the callback has been used up, so upward scrolls go on
                // being consumed.
                return result
            }
        })


        // 5 dp elevation and 4 dp corner radius, converted to pixels.
        cardElevation = AndroidUtil.dip2px(context, 5).toFloat()
        radius = AndroidUtil.dip2px(context, 4).toFloat()
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return super.dispatchTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Returning true here takes over the rest of the gesture from the children, which then get
        // a cancel event.
        if (mDetector.onTouchEvent(ev)) {//上滑 拦截事件，停止传递
            return true
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return mDetector.onTouchEvent(event) || super.onTouchEvent(event)
    }


    fun setScrollCallback(f: () -> Unit) {
        callback = f
    }
}
