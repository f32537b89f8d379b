/*
 * Animates a view's height to hide or reveal it over 300 ms with a fast-out-linear-in curve. Each
 * function measures the view's natural height first. It then starts an Animation that rewrites
 * layoutParams.height on every frame and requests a new layout.
 */
package com.priberix.partner.platform.anim

import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import androidx.interpolator.view.animation.FastOutLinearInInterpolator

object AnimUtil {

    fun collapse(view: View) {
        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val targetHeight = view.measuredHeight
        val animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                // At the last frame the view is hidden.
                if (interpolatedTime == 1f) {
                    view.visibility = View.GONE
                } else {
                    val layoutParams = view.layoutParams
                    layoutParams.height =
                        targetHeight - (targetHeight * interpolatedTime).toInt()
                    view.requestLayout()
                }
            }
        }
        animation.duration = 300L
        animation.interpolator = FastOutLinearInInterpolator()
        view.startAnimation(animation)
    }

    fun expand(view: View) {
        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val targetHeight = view.measuredHeight

        // Starting at zero height while visible keeps the view from flashing at full size before
        // the first frame.
        view.layoutParams.height = 0
        view.visibility = View.VISIBLE
        val animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                if (interpolatedTime == 1f) {
                    // On the final frame the height goes back to WRAP_CONTENT instead of a fixed
                    // pixel value, so later content changes can still resize the view.
                    view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                } else {
                    // With a target of 200 px and time 0.5, the height becomes 100.
                    view.layoutParams.height = (targetHeight * interpolatedTime).toInt()
                }
                view.requestLayout()
            }
        }
        animation.duration = 300L
        animation.interpolator = FastOutLinearInInterpolator()
        view.startAnimation(animation)
    }

}
