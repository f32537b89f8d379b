/*
 * Runs posted tasks in coroutines on the given scope, or on GlobalScope when none is given. A task
 * is dropped if it starts within interval milliseconds of the last task that ran, and lastTime is
 * updated only after a task runs.
 */
package com.priberix.partner.framework.util.unReadInfo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 自动化 发送之间没超过 DelayTime 时，忽略该请求
 * **/
class TimerDebounceQueue(
    private val coroutineScope: CoroutineScope? = null,
    private val interval: Long = DelayTime
) {

    var lastTime: Long = 0

    private fun currentMills() = System.currentTimeMillis()

    private fun launchTask(task: () -> Unit): Job =
        (coroutineScope ?: GlobalScope).launch {
            runTask(task)
        }

    private fun runTask(task: () -> Unit) {
        val currentMills = currentMills()
        // The check is strictly greater: with interval 10000, a task 10000 ms after the last run
        // is dropped and one at 10001 ms runs; a lastTime of 0 lets the first task through.
        if (currentMills - lastTime > interval) {
            task.invoke()
            lastTime = currentMills
        }
    }

    /**
     * 提交任务
     * **/
    fun post(task: () -> Unit) {
        launchTask(task)
    }
}
