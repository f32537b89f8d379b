/*
 * Base layout for a home-page module: each constructor calls init, which takes the subclass's view
 * from acquireViewContainer, adds it as a child and then calls executeModuleDocker.
 */
package com.priberix.partner.platform.page.home

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

abstract class ModuleDocker : FrameLayout {

    protected var moduleContainer : ViewGroup? =null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init()
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    ) {
        init()
    }

    private fun init() {
        // This runs inside the superclass constructor, before subclass property initializers. A
        // null or non-ViewGroup return fails at this cast.
        moduleContainer = acquireViewContainer() as ViewGroup
        this.addView(moduleContainer)
        executeModuleDocker()
    }

    /**
     * 创建模块的内容视图,会被添加到当前布局中
     */
    abstract fun acquireViewContainer(): View?

    /**
     * 内容视图添加后执行
     */
    abstract fun executeModuleDocker()

}
