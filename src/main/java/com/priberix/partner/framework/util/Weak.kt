/*
 * Property delegate that holds its value only through a WeakReference, so reads return null once
 * the referent is collected; each assignment replaces the reference.
 */
package com.priberix.partner.framework.util

import java.lang.ref.WeakReference
import kotlin.reflect.KProperty

/**
 * 自定义类扩展，实现弱引用委托方
 */

class Weak<T>(initializer: () -> T?) {
    // 我们创建一个WeakReference并将其传递给T?来传递委托方的初始化器。
    var weakReference = WeakReference(initializer())

    constructor() : this({ null })

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T? {
        // 试图获取
        return weakReference.get()
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        // 这意味着，当调用setValue（）时，我们使用weakRef重新分配。
        weakReference = WeakReference(value)
    }
}
