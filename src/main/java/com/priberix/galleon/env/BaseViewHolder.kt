/*
 * Wraps an item view and creates its row holder on the first bind only, reusing it for every later
 * model bound to this view.
 */
package com.priberix.galleon.env

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class BaseViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

    private var mHolder: BaseHolder? = null

    fun <T : BaseHolder> bind(model: BaseModel<T>) {
        if (mHolder == null) {
            val holder = model.createNewHolder()
            holder.bindView(itemView)
            mHolder = holder
        }
        model.bind(mHolder as T)
    }

}
