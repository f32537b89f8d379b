package com.priberix.v8.logic

/**
 *
 * <pre>
 *     desc   : 定时器任务的状态
 * </pre>
 */
enum class V8TimerTaskState {
    /**
     * The state sits in a var field of V8TimerTask, so it can change after creation.
     */
    Activity, Cancel, Pause
}
