package com.priberix.partner.framework.model

class TaskModels {

    var taskTypeId: String = ""
    // 任务超时时间
    var overtime: Long = 0L
    // 任务名称
    var taskTypeName: String = ""
    // 优先级文字描述
    var priority: String = ""
    // 优先级key
    var priorityKey: Int = -1
    // 待办数量
    var undone = 0

    override fun toString(): String {
        return "TaskModels(taskTypeId='$taskTypeId', overtime=$overtime, taskTypeName='$taskTypeName', priority='$priority', priorityKey=$priorityKey, undone=$undone)"
    }

}
