package com.priberix.partner.framework.model

data class TaskType(
    val templateName: String,
    val priority: Int,
    val count: Int = 0,
    val templateId: String = ""
)
