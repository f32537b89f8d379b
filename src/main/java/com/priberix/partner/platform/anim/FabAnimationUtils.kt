/*
 * Shrinks a floating button to nothing and grows it back with a 200 ms fade-and-scale, reporting
 * start and end to an optional callback. Only a finished shrink hides the view.
 */
package com.priberix.partner.platform.anim

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListener
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

/**
 * Shrinks a floating button away and grows it back (the home page's "all apps" button around the
 * circular reveal).
 */
object FabAnimationUtils {

    private const val SCALE_DURATION = 200L
    private val INTERPOLATOR = FastOutSlowInInterpolator()

    interface ScaleCallback {
        fun onAnimationStart()
        fun onAnimationEnd()
    }

    fun scaleIn(fab: View, callback: ScaleCallback? = null) {
        // Made visible first so the growth from its current scale and alpha is seen.
        fab.visibility = View.VISIBLE
        ViewCompat.animate(fab)
            .scaleX(1.0f)
            .scaleY(1.0f)
            .alpha(1.0f)
            .setDuration(SCALE_DURATION)
            .setInterpolator(INTERPOLATOR)
            .withLayer()
            .setListener(listenerOf(callback, null))
            .start()
    }

    fun scaleOut(fab: View, callback: ScaleCallback? = null) {
        ViewCompat.animate(fab)
            .scaleX(0.0f)
            .scaleY(0.0f)
            .alpha(0.0f)
            .setDuration(SCALE_DURATION)
            .setInterpolator(INTERPOLATOR)
            .withLayer()
            .setListener(listenerOf(callback, View.INVISIBLE))
            .start()
    }

    private fun listenerOf(callback: ScaleCallback?, endVisibility: Int?) = object : ViewPropertyAnimatorListener {
        override fun onAnimationStart(view: View) {
            callback?.onAnimationStart()
        }

        override fun onAnimationEnd(view: View) {
            endVisibility?.let { view.visibility = it }
            callback?.onAnimationEnd()
        }

        // A cancelled animation changes no visibility and calls neither callback method.
        override fun onAnimationCancel(view: View) {
        }
    }
}
