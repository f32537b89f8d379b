/*
 * Shows log entries as a tappable checklist whose selection lives in each model's checked flag.
 * set replaces entries and addAll appends them, first marking the first incoming entry checked. A
 * row tap flips the checkbox and copies the new state to the model, and selectModel reads all
 * checked entries.
 */
package com.priberix.apmlog.pages

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.priberix.apmlog.R

/**
 * The most entries a row tap may leave checked at once.
 */
const val LIMIT = 7

class ApmLogAdapter : RecyclerView.Adapter<ApmLogItemViewHolder>() {

    val list: MutableList<ApmLogModel> = mutableListOf()

    override fun getItemCount(): Int = list.size

    val selectModel: List<ApmLogModel>
        get() = list.filter { it.checked }

    override fun onBindViewHolder(holder: ApmLogItemViewHolder, position: Int) {
        val text = holder.fib<TextView>(R.id.apm_item_text)
        val check = holder.fib<CheckBox>(R.id.apm_item_check)
        val fileModel = list[position]
        text.text = fileModel.fileDate
        check.isChecked = fileModel.checked
        holder.itemView.setOnClickListener {
            // Counted from the models when the row is tapped, not when it is bound.
            val selected = list.filter { it.checked }
            val checked = !check.isChecked
            // Unchecking is always allowed, but with 7 entries already checked, a tap that would
            // check an eighth only shows a toast.
            if (selected.size >= LIMIT && checked) {
                Toast.makeText(holder.itemView.context, "不能选择超过${LIMIT}个文件", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            check.isChecked = checked
            fileModel.checked = check.isChecked
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ApmLogItemViewHolder {
        val inflate =
            LayoutInflater.from(parent.context).inflate(R.layout.apm_item_log, parent, false)
        return ApmLogItemViewHolder(inflate)
    }

    fun addAll(d: List<ApmLogModel>) {
        val size = list.size
        if (d.isNotEmpty()) {
            d.first().checked = true
        }
        list.addAll(d)
        // Starts at the old size, so only the appended rows are bound.
        notifyItemRangeInserted(size, d.size)
    }

    fun set(d: List<ApmLogModel>) {
        list.clear()
        if (d.isNotEmpty()) {
            d.first().checked = true
        }
        list.addAll(d)
        notifyDataSetChanged()
    }
}
