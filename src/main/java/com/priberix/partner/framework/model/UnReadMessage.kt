package com.priberix.partner.framework.model

class UnReadMessage {

    // 未读消息数
    var unread = 0
    // 未读任务数
    var untask = 0
    // 待办任务数
    var undone = 0
    // 待审批数
    var unApprove = 0

    override fun toString(): String {
        return "UnReadMessage(unread=$unread, untask=$untask, undone=$undone, unApprove=$unApprove)"
    }


}
