/*
 * Runs JavaScript-style timeouts and intervals for V8 callbacks as coroutines in
 * LogicEngine.v8Scope, each driven by a kotlinx ticker channel. setTimeout and setInterval store a
 * V8TimerTask under a generated ID in queue or iQueue and launch a coroutine that calls the
 * callback with no receiver or arguments when ticks arrive. The clear, pause and resume methods
 * find tasks by that ID, change their shared state field and cancel their channel. Running
 * coroutines read that state on each tick to decide whether to stop, and drop cancelled tasks from
 * the map.
 */
package com.priberix.v8.logic

import android.os.SystemClock
import android.text.TextUtils
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.v8.V8Console
import com.eclipsesource.v8.V8Function
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.ticker

class V8Timer {

    companion object {
        private const val TAG = "V8Timer"
    }

    /**
     * One-shot timeouts keyed by ID; an entry stays while its timeout is pending or paused and is
     * removed after it fires or is cleared.
     */
    private val queue = hashMapOf<String, V8TimerTask>()
    /**
     * Repeating intervals keyed by ID, kept apart from queue so clearTimeout and clearInterval
     * never touch each other's timers.
     */
    private val iQueue = hashMapOf<String, V8TimerTask>()
    /**
     * Last number handed out by nextTimerId; it only grows.
     */
    private var lastIdMillis = 0L

    /**
     * Uses elapsedRealtime unless that is not past the previous ID; e.g. two calls at 5000 ms give
     * V8Timer-5000 then V8Timer-5001.
     */
    private fun nextTimerId(): String {
        lastIdMillis = maxOf(SystemClock.elapsedRealtime(), lastIdMillis + 1)
        return "V8Timer-$lastIdMillis"
    }

    private fun timerLog(message: String) {
        V8Console.log("$TAG Log --> $message")
    }

    fun clearInterval(timeoutID: String?) {
        // A null or empty ID clears every interval rather than one.
        val message = if (!TextUtils.isEmpty(timeoutID)) {
            // State is set before cancelling so a loop that still sees a tick stops instead of
            // calling back; an unknown ID only logs.
            iQueue[timeoutID]?.state = V8TimerTaskState.Cancel
            iQueue[timeoutID]?.task?.cancel()
            iQueue.remove(timeoutID!!)
            "call clearInterval $timeoutID"
        } else {
            iQueue.forEach {
                it.value.state = V8TimerTaskState.Cancel
                it.value.task.cancel()
            }
            iQueue.clear()
            "clearInterval all"
        }
        timerLog(message)
    }

    fun clearTimeout(timeoutID: String?) {
        val message = if (!TextUtils.isEmpty(timeoutID)) {
            queue[timeoutID]?.state = V8TimerTaskState.Cancel
            queue[timeoutID]?.task?.cancel()
            queue.remove(timeoutID!!)
            "call clearTimeout $timeoutID"
        } else {
            queue.forEach {
                it.value.state = V8TimerTaskState.Cancel
                it.value.task.cancel()
            }
            queue.clear()
            "clearTimeout all"
        }
        timerLog(message)
    }

    fun pauseInterval(timeoutID: String) {
        // Pausing keeps the entry in iQueue so resumeInterval can find it, and cancels the ticker
        // so no further ticks arrive.
        iQueue[timeoutID]?.state = V8TimerTaskState.Pause
        iQueue[timeoutID]?.task?.cancel()
        timerLog("call pauseInterval $timeoutID")
    }

    fun pauseTimeout(timeoutID: String) {
        queue[timeoutID]?.state = V8TimerTaskState.Pause
        queue[timeoutID]?.task?.cancel()
        timerLog("call pauseTimeout $timeoutID")
    }

    fun resumeInterval(timeoutID: String) {
        // Only a paused task is restarted, so resuming an active or unknown ID does nothing. A new
        // ticker replaces the cancelled one, and the first call comes a full delayMillis after
        // resuming.
        iQueue[timeoutID]?.let { task ->
            if (task.state == V8TimerTaskState.Pause) {
                LogicEngine.v8Scope.launch {
                    task.state = V8TimerTaskState.Activity
                    timerLog("call resumeInterval before")
                    val channel = ticker(
                            delayMillis = task.delayMillis,
                            context = LogicEngine.v8Scope.coroutineContext
                    )
                    // Stored so a later pause or clear cancels this new channel rather than the
                    // old one.
                    task.task = channel
                    for (event in channel) {
                        if (task.state == V8TimerTaskState.Cancel) {
                            timerLog("resumeInterval interrupt $timeoutID")
                            channel.cancel()
                            iQueue.remove(timeoutID)
                            return@launch
                        }
                        if (task.state == V8TimerTaskState.Pause) {
                            timerLog("resumeInterval interrupt $timeoutID")
                            channel.cancel()
                            return@launch
                        }
                        try {
                            task.callback?.call(null, null)
                        } catch (e: Exception) {
                            CollectionTryCatchInfo.collectCatchException(e);
                            e.printStackTrace()
                        }
                    }
                    timerLog("call resumeInterval end")
                }
            }
        }
    }

    fun resumeTimeout(timeoutID: String) {
        // This waits the full stored delay again, not the time left when paused; the task is
        // looked up by ID after the wait, so a clear in between leaves nothing to call.
        if (queue[timeoutID]?.state == V8TimerTaskState.Pause) {
            LogicEngine.v8Scope.launch {
                queue[timeoutID]?.state = V8TimerTaskState.Activity
                timerLog("call resumeTimeout before")
                delay(queue[timeoutID]?.delayMillis ?: 0)
                if (queue[timeoutID]?.state == V8TimerTaskState.Cancel) {
                    queue.remove(timeoutID)
                    return@launch
                }
                if (queue[timeoutID]?.state == V8TimerTaskState.Pause) {
                    return@launch
                }
                queue[timeoutID]?.let {
                    try {
                        it.callback?.call(null, null)
                    } catch (e: Exception) {
                        CollectionTryCatchInfo.collectCatchException(e);
                        e.printStackTrace()
                    }
                }
                queue.remove(timeoutID)
                timerLog("call resumeTimeout end")
            }
        }
    }

    fun setInterval(callback: V8Function?, delay: Long?): String {
        // A null delay becomes 0, giving a ticker that ticks with no wait.
        val delayIn = delay ?: 0
        val channel = ticker(
                delayMillis = delayIn,
                context = LogicEngine.v8Scope.coroutineContext
        )
        // The ID is built from elapsedRealtime in milliseconds, moved forward when needed so that
        // timers made in the same millisecond still get distinct IDs.
        val timeoutID = nextTimerId()

        val task = V8TimerTask(channel, callback, timeoutID, V8TimerTaskState.Activity, delayIn)
        iQueue[timeoutID] = task
        LogicEngine.v8Scope.launch {
            timerLog("setInterval receive before")
            // Each tick checks state first so a pause or clear that lands between ticks takes
            // effect before the callback runs.
            for (event in channel) {
                if (task.state == V8TimerTaskState.Cancel) {
                    timerLog("setInterval cancel $timeoutID")
                    channel.cancel()
                    iQueue.remove(timeoutID)
                    return@launch
                }
                if (task.state == V8TimerTaskState.Pause) {
                    timerLog("setInterval pause $timeoutID")
                    channel.cancel()
                    return@launch
                }
                // Exceptions are collected and printed but not rethrown, so the interval keeps
                // running after a failing callback.
                try {
                    callback?.call(null, null)
                } catch (e: Exception) {
                    CollectionTryCatchInfo.collectCatchException(e);
                    e.printStackTrace()
                }
            }
            timerLog("setInterval receive after")
        }
        return timeoutID
    }

    fun setTimeout(callback: V8Function?, delay: Long?): String {
        val delayIn = delay ?: 0
        val channel = ticker(
                delayMillis = delayIn,
                context = LogicEngine.v8Scope.coroutineContext
        )
        val timeoutID = nextTimerId()
        val task = V8TimerTask(channel, callback, timeoutID, V8TimerTaskState.Activity, delayIn)
        queue[timeoutID] = task
        LogicEngine.v8Scope.launch {
            timerLog("setTimeout receive before")
            // Waits for the first tick only, delayIn ms after creation, then cancels the ticker
            // because a timeout fires once.
            channel.receive()
            channel.cancel()
            if (task.state == V8TimerTaskState.Cancel) {
                timerLog("cancel $timeoutID")
                queue.remove(timeoutID)
                return@launch
            }
            // A paused entry stays in queue so resumeTimeout can restart it.
            if (task.state == V8TimerTaskState.Pause) {
                timerLog("pause $timeoutID")
                return@launch
            }
            try {
                callback?.call(null, null)
            } catch (e: Exception) {
                CollectionTryCatchInfo.collectCatchException(e);
                e.printStackTrace()
            }
            // Removed after firing, so a later clearTimeout with this ID only logs.
            queue.remove(timeoutID)
        }
        return timeoutID
    }
}
