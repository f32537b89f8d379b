package com.priberix.partner.platform.page.task.adapter

import androidx.recyclerview.widget.DiffUtil
import com.priberix.partner.framework.model.TaskApproveType
import com.priberix.partner.framework.model.TaskType

/**
 * A task template is one item per templateId; its row changes with its name, priority or count.
 */
val DIFF_CALLBACK = object : DiffUtil.ItemCallback<TaskType>() {
    override fun areItemsTheSame(oldItem: TaskType, newItem: TaskType): Boolean {
        // Matching by templateId lets DiffUtil show a changed template as an update rather than a
        // remove and insert.
        return oldItem.templateId == newItem.templateId
    }

    override fun areContentsTheSame(oldItem: TaskType, newItem: TaskType): Boolean {
        // A row counts as changed whenever TaskType.equals says the items differ.
        return oldItem == newItem
    }
}

/**
 * An approval group is one item per taskTypeId; its row changes with its counts or priority.
 */
val APPROVE_DIFF_CALLBACK = object : DiffUtil.ItemCallback<TaskApproveType>() {
    override fun areItemsTheSame(oldItem: TaskApproveType, newItem: TaskApproveType): Boolean {
        // Matching by taskTypeId keeps one row per approval group across refreshes.
        return oldItem.taskTypeId == newItem.taskTypeId
    }

    override fun areContentsTheSame(oldItem: TaskApproveType, newItem: TaskApproveType): Boolean {
        return oldItem == newItem
    }
}
