/*
 * Shows TaskApproveType rows in a RecyclerView: ListAdapter diffs each submitted list with
 * APPROVE_DIFF_CALLBACK, and ApproveTaskRvViewHolder fills every row from the single task item
 * layout.
 */
package com.priberix.partner.platform.page.task.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.priberix.partner.framework.model.TaskApproveType
import com.priberix.wm.os.R

class ApproveTaskRvAdapter :
    ListAdapter<TaskApproveType, ApproveTaskRvViewHolder>(APPROVE_DIFF_CALLBACK) {

    override fun onBindViewHolder(holder: ApproveTaskRvViewHolder, position: Int) {
        holder.bindView(position, getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ApproveTaskRvViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(viewType, parent, false)
        return ApproveTaskRvViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        return R.layout.component_task_item
    }

    override fun submitList(list: MutableList<TaskApproveType>?) {
        // The copy gives ListAdapter a fresh instance, because it ignores a resubmitted list that
        // is the same object, even after that list was mutated.
        super.submitList(if (list != null) ArrayList(list) else null)
    }

}
