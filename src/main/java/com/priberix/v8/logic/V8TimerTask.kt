package com.priberix.v8.logic

import com.eclipsesource.v8.V8Function
import kotlinx.coroutines.channels.ReceiveChannel

/**
 *
 * <pre>
 *     desc   : 定时器任务
 * </pre>
 */
data class V8TimerTask(var task: ReceiveChannel<Unit>, val callback: V8Function?, val id:String, var state:V8TimerTaskState, val delayMillis:Long)
