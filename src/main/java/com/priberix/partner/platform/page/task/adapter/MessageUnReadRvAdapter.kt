/*
 * Keeps MessageTaskType rows in its own mutable list: each mutator changes mList first and then
 * sends the matching fine-grained notification, so RecyclerView can animate inserts and removals.
 * Every row is inflated from one message layout and bound by MessageRvViewHolder, which also
 * receives this adapter.
 */
package com.priberix.partner.platform.page.task.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.priberix.partner.framework.model.MessageTaskType
import com.priberix.wm.os.R

class MessageUnReadRvAdapter :
    RecyclerView.Adapter<MessageRvViewHolder>() {

    private val mList = mutableListOf<MessageTaskType>()

    init {
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {})
    }

    fun addList(list:List<MessageTaskType>) {
        val addStart = mList.size
        this.mList.addAll(list)
        notifyItemRangeInserted(addStart,list.size)
        notifyItemRangeChanged(addStart,list.size)
    }

    fun removeIndex(index:Int){
        // Only an empty list is guarded; an index outside 0 until size still makes removeAt throw.
        if (mList.size > 0) {
            this.mList.removeAt(index)
            notifyItemRemoved(index)
            // Rows after the removed one shift up and are rebound at their new positions. Example:
            // 5 rows, remove index 1, 4 remain, and rows 1 to 3 (count 3) rebind.
            notifyItemRangeChanged(index,mList.size - index)
        }
    }

    fun getItem(index: Int):MessageTaskType{
        return this.mList[index]
    }


    fun removeItem(item: MessageTaskType) {
        // indexOf compares with equals and finds the first match; an absent item is ignored.
        val index = mList.indexOf(item)
        if (index >= 0) {
            removeIndex(index)
        }
    }


    fun replaceList(list: List<MessageTaskType>) {
        this.mList.clear()
        this.mList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * After clearing, rows 0 until the old count are reported as removed.
     */
    fun clear(){
        val olderCount = mList.size
        mList.clear()
        notifyItemRangeRemoved(0,olderCount)
    }

    override fun getItemCount(): Int {
        return this.mList.size
    }

    override fun onBindViewHolder(holder: MessageRvViewHolder, position: Int) {
        holder.bindView(position, getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageRvViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(viewType, parent, false)
        return MessageRvViewHolder(view,this)
    }

    override fun getItemViewType(position: Int): Int {
        return R.layout.component_task_message_item
    }
}
