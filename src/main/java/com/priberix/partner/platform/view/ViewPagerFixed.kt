/*
 * Wraps ViewPager touch handling so that an exception from the parent's intercept or touch logic
 * goes to CollectionTryCatchInfo instead of propagating, and the pager then reports the event as
 * neither intercepted nor consumed.
 */
package com.priberix.partner.platform.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager
import com.priberix.burycode.CollectionTryCatchInfo

/**
 * 捕获触摸事件中抛出的异常，避免viewpager崩溃
 */
class ViewPagerFixed @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return try {
            super.onInterceptTouchEvent(ev)
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            // Returning false leaves the touch to the child views.
            false
        }
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return try {
            super.onTouchEvent(ev)
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            false
        }
    }
}
