/*
 * Wraps one inflated list row so the adapter can find its child views by id.
 */
package com.priberix.apmlog.pages

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ApmLogItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    // 按 id 查找子 View 并转换为指定类型
    fun <T : View> fib(id: Int): T {
        return itemView.findViewById<T>(id)
    }
}
