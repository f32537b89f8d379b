/*
 * Defines the DiffUtil item callback for MessageTaskType, which treats two messages as one when
 * both msgDataId and msgRecordId match.
 */
@file:JvmName("MessageUnReadRvAdapterKt")

package com.priberix.partner.platform.page.task.adapter

import androidx.recyclerview.widget.DiffUtil
import com.priberix.partner.framework.model.MessageTaskType

val MESSAGE_DIFF_CALLBACK = object : DiffUtil.ItemCallback<MessageTaskType>() {
    override fun areItemsTheSame(oldItem: MessageTaskType, newItem: MessageTaskType): Boolean {
        return oldItem.msgDataId == newItem.msgDataId && oldItem.msgRecordId == newItem.msgRecordId
    }

    // Same id check, so a change to any other field never counts as a content change.
    override fun areContentsTheSame(oldItem: MessageTaskType, newItem: MessageTaskType): Boolean {
        return oldItem.msgDataId == newItem.msgDataId && oldItem.msgRecordId == newItem.msgRecordId
    }
}
