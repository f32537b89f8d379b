/*
 * Binds a list of CommercialCard items into card views for a RecyclerView, splitting each card's
 * value and unit by its format and appending one inflated row view per card row. Row views carry
 * ROW_TAG, and removeRows strips them before new rows are added, so a recycled holder never keeps
 * rows from an earlier card. Every card click forwards the same mUrl through GANavigator.
 */
package com.priberix.partner.platform.page.home.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.priberix.garouter.navigator.GANavigator
import com.priberix.partner.framework.model.CommercialCard
import com.priberix.partner.framework.model.CommercialCardRows
import com.priberix.partner.framework.util.DensityUtils
import com.priberix.wm.os.R

class DataCardAdapter(context: Context, cardList: ArrayList<CommercialCard>?,url:String?):
    RecyclerView.Adapter<DataCardAdapter.DataTableHolder>(){

    var mCardList = cardList
    var mContext = context
    var mUrl = url

    override fun getItemCount(): Int {
        // Requires a non-null card list, unlike onBindViewHolder, which reads it with safe calls.
        return mCardList!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DataTableHolder {
        return DataTableHolder(View.inflate(parent.context, R.layout.module_sub_data, null))
    }

    override fun onBindViewHolder(holder: DataTableHolder, position: Int) {
        val cardItem = mCardList?.get(position)
        when (cardItem?.format) {
            "money100" -> {
                // integer part goes to the value, decimal part to the unit
                val strings = cardItem?.value?.split(".")
                holder.tvValue.text = strings?.get(0) ?: "0"
                holder.tvValueU.text = "." + (strings?.getOrNull(1) ?: "00")
            }

            "percent","percent_differ" -> {
                // For example "12.5%" shows "12.5" with "%" as the unit.
                holder.tvValue.text = cardItem?.value?.replace("%", "")
                holder.tvValueU.text = "%"
            }

            else -> {
                holder.tvValue.text = cardItem?.value
                holder.tvValueU.text = cardItem?.unit
            }
        }
        holder.tvTitle.text = cardItem?.title
        holder.tvPrefix.text = cardItem?.prefix
        // Must run before the rows are added, or a recycled holder would show rows from every card
        // it was bound to.
        removeRows(holder)
        val rows = cardItem?.rows
        if (rows != null && rows.size > 0){
            // Rows are appended to the item view on every bind, after rows from earlier binds
            // are removed.
            for ((index, rowsItem) in rows.withIndex()) {
                val view = View.inflate(mContext, R.layout.item_sub_data, null)
                // removeRows matches this tag by identity, so only views added here are removed.
                view.tag = ROW_TAG
                val tv_label = view.findViewById<TextView>(R.id.tv_label)
                val arrow = view.findViewById<View>(R.id.arrow)
                val tv_number = view.findViewById<TextView>(R.id.tv_number)
                tv_label.text = rowsItem.prefix
                tv_number.text = rowsItem.value
                // Other values leave the arrow's background as inflated, since each row view is
                // new.
                when (rowsItem.abnormal) {
                    "raise" -> {
                        arrow.setBackgroundResource(R.drawable.ic_c_raise)
                    }

                    "down" -> {
                        arrow.setBackgroundResource(R.drawable.ic_c_down)
                    }
                    else -> {

                    }
                }
                // Rows are only added when the item view is a ViewGroup; removeRows returns early
                // in the same case.
                if (holder.itemView is ViewGroup) {
                    val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    // Only the first row gets the 10dp top margin, which separates the rows from
                    // the card content above them.
                    if (index == 0) layoutParams.topMargin = DensityUtils.dp2px(mContext, 10f)
                    (holder.itemView as ViewGroup).addView(view, layoutParams)
                }
            }
        }

        holder.itemView.setOnClickListener {
            // The target is the adapter's single mUrl, not anything from the clicked card.
            GANavigator.getInstance().forward(mUrl)
        }
    }
    private fun removeRows(holder: DataTableHolder) {
        val group = holder.itemView as? ViewGroup ?: return
        // Walks backward so each removal shifts only children that were already checked.
        for (i in group.childCount - 1 downTo 0) {
            if (group.getChildAt(i).tag === ROW_TAG) group.removeViewAt(i)
        }
    }

    companion object {
        /**
         * A fresh object that no other tag can be identical to.
         */
        private val ROW_TAG = Any()
    }

    class DataTableHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val tvTitle : TextView = itemView.findViewById(R.id.tv_title)
        val tvPrefix : TextView = itemView.findViewById(R.id.tv_prefix)
        val tvValue : TextView = itemView.findViewById(R.id.tv_value)
        val tvValueU : TextView = itemView.findViewById(R.id.tv_value_u)
    }
}
