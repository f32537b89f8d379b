package com.priberix.partner.framework.model

/**
 * @Desc：任务类型数量统计
 */
data class TaskApproveType(
    val taskTypeId: String,
    val overTimeNum: Long,
    val taskTypeName: String,
    val priorityKey: Int,
    val priority: String = "紧急",
    val waitNum: Int,
)
