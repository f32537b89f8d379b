package com.priberix.partner.framework.push

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import java.lang.ref.WeakReference

/**
 * In-app notice: a business view shown on top of the page of the activity it was made for, until
 * it is hidden or the next one replaces it.
 */
object OSNotify {
    private var bizViewRef: WeakReference<View>? = null

    fun pushBziNotify(bizView: View) {
        hideBizNotify()
        val activity = findActivity(bizView.context) ?: return
        val content = activity.window?.decorView as? ViewGroup ?: return
        (bizView.parent as? ViewGroup)?.removeView(bizView)
        content.addView(
            bizView,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP)
        )
        bizViewRef = WeakReference(bizView)
    }

    fun hideBizNotify() {
        bizViewRef?.get()?.let { view ->
            (view.parent as? ViewGroup)?.removeView(view)
        }
        bizViewRef = null
    }

    private fun findActivity(context: Context?): Activity? {
        var current = context
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = current.baseContext
        }
        return null
    }
}
