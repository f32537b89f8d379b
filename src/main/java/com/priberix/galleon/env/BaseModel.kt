/*
 * Describes one list row: the layout it inflates (also its default view type), a holder factory,
 * and how it fills that holder.
 */
package com.priberix.galleon.env

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class BaseModel<T : BaseHolder> {

    open val viewType: Int get() = layout

    abstract val layout: Int

    open fun buildView(parent: ViewGroup): View =
            LayoutInflater.from(parent.context).inflate(layout, parent, false)


    abstract fun bind(holder: T)

    /**
     * 每次返回一个全新的创建Holder
     */
    abstract fun createNewHolder(): T

}
