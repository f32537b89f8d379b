/*
 * A ViewPager that always reports it cannot scroll horizontally. Exceptions from its touch
 * handling are caught, reported to CollectionTryCatchInfo, and answered with false.
 */
package com.priberix.partner.platform.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

import com.priberix.burycode.CollectionTryCatchInfo

class ScrollViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    override fun canScrollHorizontally(direction: Int): Boolean {
        // Returns false for both directions, so views that ask canScrollHorizontally see this
        // pager as not scrollable.
        return false
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        try {
            // An exception here is reported, and the event is treated as not intercepted.
            return super.onInterceptTouchEvent(ev)
        }catch (e:Exception){
            CollectionTryCatchInfo.collectCatchException(e)
        }
       return false
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        try {
            // An exception here is reported, and the event is treated as not consumed.
            return super.onTouchEvent(ev)
        }catch (e:Exception){
            CollectionTryCatchInfo.collectCatchException(e)
        }
       return false
    }
}
