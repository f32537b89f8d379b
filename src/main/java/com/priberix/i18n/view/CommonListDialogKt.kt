/*
 * Helpers that size a RecyclerView at 50 dp per item, capped at 200 dp and raised to a given
 * minimum, then converted to pixels.
 */
@file:JvmName("CommonListDialogKt")

package com.priberix.i18n.view

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max
import kotlin.math.min

internal fun dp2px(contxt: Context, dp: Int): Int {
    // Adding 0.5 rounds to the nearest pixel: density 2.75 and 250 dp give 687.5 + 0.5 = 688 px.
    return (contxt.resources.displayMetrics.density * dp + 0.5f).toInt()
}

internal fun calculateHeight(context: Context, count: Int, minHeight: Int = 50): Int {
    val realHeight = min(400 / 2, count * 50)
    return dp2px(context, max(realHeight, minHeight))
}

fun fixRecyclerHeight(recyclerView: RecyclerView?, minHeight: Int = 50) {
    if(recyclerView != null && recyclerView.adapter != null){
        recyclerView.layoutParams.height = calculateHeight(recyclerView.context, recyclerView.adapter!!.itemCount, minHeight)
        // Reassigning the params makes the view lay out again with the new height.
        recyclerView.layoutParams = recyclerView.layoutParams
    }
}
