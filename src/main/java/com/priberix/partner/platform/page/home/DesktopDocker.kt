/*
 * Provides a FrameLayout base for desktop screens: every constructor runs init, which asks the
 * subclass for a container view, attaches it as a child, then calls execute. Subclasses then place
 * module dockers into that container, either at a given index or inside the content of its last
 * scroll view.
 */
package com.priberix.partner.platform.page.home

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.core.view.get

import com.priberix.burycode.CollectionGalleonAction
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.partner.framework.util.DMLog
import com.priberix.partner.framework.util.DensityUtils
import com.priberix.partner.platform.view.CusScrollView

import java.util.Observable
import java.util.Observer

abstract class DesktopDocker : FrameLayout, DockerLifeCycle, Observer {

    /**
     * Set by init from acquireViewContainer; the cast there throws if that view is not a
     * ViewGroup.
     */
    protected var desktopContainer: ViewGroup? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init()
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(context, attributeSet, defStyle) {
        init()
    }

    /**
     * Defaults to 0 unless a subclass overrides it.
     */
    open fun acquireLayoutRes(): Int = 0

    abstract fun acquireViewContainer(): View

    /**
     * Adds the docker to the content of the last CusScrollView in the container.
     */
    protected fun addModuleDocker(moduleDocker: ModuleDocker) {
        try {
            // Scans children from last to first and stops at the first CusScrollView found. For
            // example, with three children where only index 1 is a CusScrollView, i=3 checks index
            // 2, then i=2 checks index 1 and adds there.
            var i = desktopContainer!!.childCount
            while (i >= 1) {
                if (desktopContainer!![i - 1] is CusScrollView) {
                    val lp: LinearLayout.LayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
                    lp.topMargin = DensityUtils.dp2px(context, 15f)
                    // The docker goes into the scroll view's first child, not the scroll view
                    // itself, with full size and a 15dp top margin.
                    val vg: ViewGroup = (desktopContainer!![i - 1] as CusScrollView).getChildAt(0) as ViewGroup
                    vg.addView(moduleDocker, lp)
                    return
                }
                i--
            }
        } catch (e: Exception) {
            // A null container or a first scroll child that is not a ViewGroup is recorded and
            // printed rather than thrown, so the docker is simply not added; the same happens
            // silently when no CusScrollView exists.
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()
        }
    }

    protected fun addModuleDocker(moduleDocker: ModuleDocker, index: Int) {
        // Adds straight to the container, bypassing scroll views, and does nothing if the
        // container is null.
        desktopContainer?.addView(moduleDocker, index)
    }


    abstract fun execute()

    /**
     * Runs inside the superclass constructor, so subclass property initializers have not yet run
     * when acquireViewContainer and execute are called.
     */
    fun init() {
        desktopContainer = acquireViewContainer() as ViewGroup
        addView(desktopContainer)
        execute()
    }

    abstract fun loadData()

    override fun onPageDidBackwardToMe() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.platform.page.home.DesktopDocker", "onPageDidBackwardToMe")
    }

    override fun onResume() {
    }

    open fun updateDataByPage(any: Any?) {
    }

    override fun update(p0: Observable?, p1: Any?) {
    }

    /**
     * Logs each touch event, then keeps the default FrameLayout handling.
     */
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        DMLog.d("onTouchEvent $ev")
        return super.onTouchEvent(ev)
    }

}
