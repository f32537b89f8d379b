/*
 * The five task lifecycle states, from undefined through waiting, running and complete to
 * cancelled, each tagged 0x00 to 0x04.
 */
package com.priberix.handle.task.tob

enum class GATaskStatus(status: Int) {
    /**
     * 未知
     */
    GATaskStatusUndefined(0x00),

    /**
     * 待执行
     */
    GATaskStatusWait(0x01),

    /**
     * 执行中
     */
    GATaskStatusRunning(0x02),

    /**
     * 完成
     */
    GATaskStatusComplete(0x03),

    /**
     * 已撤销
     */
    GATaskStatusCancel(0x04),

}
