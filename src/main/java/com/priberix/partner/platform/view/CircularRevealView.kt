package com.priberix.partner.platform.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewAnimationUtils
import kotlin.math.hypot
import kotlin.math.max

/**
 * A coloured layer that opens as a circle from a point until it covers the view (reveal), or
 * closes into a point and disappears (hide): the home page covers itself with it while it opens
 * the all-apps page.
 */
class CircularRevealView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    fun reveal(x: Int, y: Int, color: Int, startRadius: Int, duration: Long, listener: Animator.AnimatorListener?) {
        setBackgroundColor(color)
        visibility = VISIBLE
        // Ending at the distance to the farthest corner makes the circle cover the whole view.
        val animator = ViewAnimationUtils.createCircularReveal(this, x, y, startRadius.toFloat(), farthestCorner(x, y))
        animator.duration = duration
        listener?.let { animator.addListener(it) }
        animator.start()
    }

    fun hide(x: Int, y: Int, color: Int, endRadius: Int, duration: Long, listener: Animator.AnimatorListener?) {
        setBackgroundColor(color)
        val animator = ViewAnimationUtils.createCircularReveal(this, x, y, farthestCorner(x, y), endRadius.toFloat())
        animator.duration = duration
        // Added before the caller's listener, so the view is already invisible when the caller's
        // onAnimationEnd runs. Without it the full layer would show again after the animation.
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                visibility = INVISIBLE
            }
        })
        listener?.let { animator.addListener(it) }
        animator.start()
    }

    private fun farthestCorner(x: Int, y: Int): Float {
        // For a 1080x1920 view and a point at (100, 200): hypot(980, 1720) ≈ 1980. Before layout,
        // width and height are 0.
        return hypot(max(x, width - x).toDouble(), max(y, height - y).toDouble()).toFloat()
    }
}
