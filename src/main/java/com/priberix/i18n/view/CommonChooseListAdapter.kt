/*
 * Adapter that keeps one selected item and checks the row whose item equals it when binding.
 */
package com.priberix.i18n.view

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.priberix.i18n.R

open class CommonChooseListAdapter<T : CommonChooseItem>(context: Context) : BaseRecyclerAdapter<T, CommonChooseHolder<T>>(context) {

    var chooseItem: T? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonChooseHolder<T> {
        val view = LayoutInflater.from(context).inflate(R.layout.i18n_common_choose_list_dialog_item, parent, false)
        return CommonChooseHolder(this, view)
    }

    override fun onBindViewHolder(holder: CommonChooseHolder<T>, position: Int) {
        holder.bindView(getItem(position), getMList()[position] == chooseItem)
    }

    /**
     * Only the previously selected row is redrawn, because the tapped row is already checked.
     * Example: with rows A, B, C and A chosen, tapping C rebinds row 0 unchecked. With no prior
     * selection, indexOf(null) is -1 and nothing is redrawn.
     */
    override fun setSelectItem(item: T?) {
        val oldPosition = getMList().indexOf(chooseItem)
        chooseItem = item
        if (oldPosition != -1) {
            notifyItemChanged(oldPosition)
        }
    }
}
