package com.priberix.partner.framework.model

data class TaskApproveTypeNew(
    val templateName: String,
    val priority: Int,
    val count: Int,
    val templateId: String = ""
)
