/*
 * Shows TaskType rows through ListAdapter, which diffs submitted lists with DIFF_CALLBACK, and
 * binds each row with TaskRvViewHolder on the shared task item layout.
 */
package com.priberix.partner.platform.page.task.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.priberix.partner.framework.model.TaskType
import com.priberix.wm.os.R

class TaskRvAdapter : ListAdapter<TaskType, TaskRvViewHolder>(DIFF_CALLBACK) {

    override fun onBindViewHolder(holder: TaskRvViewHolder, position: Int) {
        holder.bindView(position, getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskRvViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(viewType, parent, false)
        return TaskRvViewHolder(view)
    }

    /**
     * The layout id serves as the view type, so onCreateViewHolder inflates viewType directly.
     */
    override fun getItemViewType(position: Int): Int {
        return R.layout.component_task_item
    }

    override fun submitList(list: MutableList<TaskType>?) {
        // Copied so that resubmitting a mutated list still triggers a diff.
        super.submitList(if (list != null) ArrayList(list) else null)
    }


}
