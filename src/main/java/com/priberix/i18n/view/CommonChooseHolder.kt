/*
 * Row view for the choose list. It shows the item's name and a radio button, and passes a user
 * check to the adapter as the new selection.
 */
package com.priberix.i18n.view

import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priberix.i18n.R

class CommonChooseHolder<T : CommonChooseItem>(private val adapter: CommonChooseListAdapter<T>, itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val tvName: TextView = itemView.findViewById(R.id.tv_name)
    private val radioButton: CompoundButton = itemView.findViewById(R.id.radio_btn)

    private lateinit var mItem: T

    init {
        // A tap anywhere on the row acts as a tap on the radio button, so both paths go through
        // the listener below.
        itemView.findViewById<View>(R.id.lay_item).setOnClickListener {
            radioButton.performClick()
        }
        radioButton.setOnClickListener {
            if (radioButton.isChecked) {
                adapter.setSelectItem(mItem)
            }
        }
    }

    fun bindView(item: T, choose: Boolean) {
        tvName.text = item.name
        radioButton.isChecked = choose
        mItem = item
    }

}
