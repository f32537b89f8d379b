/*
 * Runs one parse per ProcessModel on the executor processEngine gives, started by whichever
 * callback setter is called first. One-shot tasks share a countdown and the first error, and the
 * one that brings the count to zero posts complete to the main looper. Periodic tasks report each
 * run on their own and count as done once scheduled. Because complete is posted, setters called
 * right after on the main thread are in place when it runs.
 */
package com.priberix.handle.task.extend

import android.os.Handler
import android.os.Looper
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.handle.task.config.ProcessConfig
import com.priberix.handle.task.config.ProcessModel
import com.priberix.handle.task.engine.ProcessEngine
import com.priberix.handle.task.util.LogUtil
import java.util.concurrent.Future
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * handleTask 的配置块：第一次设置回调时开始执行所有 task，回调在主线程执行。
 * 全部 task 执行完后：没有异常回调 onSuccess，否则回调 onFailed；两种情况都会回调 onFinish。
 * [processConfig] 配置了 period 的 task 按周期执行，每执行完一次回调一次 onSuccess。
 */
class HandleTaskExtra(
    private val processConfig: ProcessConfig?,
    private val processEngine: ProcessEngine,
    private val models: List<ProcessModel>
) {
    var future: List<Future<*>> = emptyList()
        private set
    /**
     * Holds only the last periodic model's future when several have a period; all of them are in
     * future.
     */
    var scheduledFuture: ScheduledFuture<*>? = null
        private set

    private var successLambda: ((List<ProcessModel>) -> Unit)? = null
    private var failedLambda: ((Throwable) -> Unit)? = null
    private var finishLambda: (() -> Unit)? = null
    /**
     * Later setter calls only replace their lambda; the tasks start once.
     */
    private var started = false
    private val mainHandler = Handler(Looper.getMainLooper())

    fun onSuccess(lambda: (List<ProcessModel>) -> Unit) {
        successLambda = lambda
        start()
    }

    fun onFailed(lambda: (Throwable) -> Unit) {
        failedLambda = lambda
        start()
    }

    fun onFinish(lambda: () -> Unit) {
        finishLambda = lambda
        start()
    }

    private fun parse(model: ProcessModel) {
        val result = model.parse(model.getSourcePath(), model.getTargetPath())
        // A null parse result keeps the current target path.
        if (result != null) {
            model.setTargetPath(result)
        }
    }

    private fun start() {
        if (started) return
        started = true
        val executor = processEngine.executor()
        val remaining = AtomicInteger(models.size)
        // Only the first failure is kept; workers read and write it under synchronized(this),
        // where this is the HandleTaskExtra.
        var error: Throwable? = null
        val futures = mutableListOf<Future<*>>()
        // With no models nothing counts down, so complete is posted here: onSuccess gets the empty
        // list, then onFinish runs.
        if (models.isEmpty()) {
            mainHandler.post { complete(null) }
        }
        for (model in models) {
            val config = processConfig?.configOf(model)
            // e.g. delayed 1, period 5, SECONDS: the first run comes after 1 s, then one every 5
            // s.
            if (config != null && config.period > 0) {
                scheduledFuture = executor.scheduleAtFixedRate({
                    try {
                        parse(model)
                        mainHandler.post { successLambda?.invoke(listOf(model)) }
                    } catch (e: Throwable) {
                        CollectionTryCatchInfo.collectCatchException(e)
                        // Caught, so the schedule goes on; this failure never reaches complete.
                        mainHandler.post { failedLambda?.invoke(e) }
                    }
                }, config.delayed, config.period, config.timeUnit).also { futures.add(it) }
                // Counted at scheduling, so when every model is periodic, complete is posted
                // before any run.
                if (remaining.decrementAndGet() == 0) {
                    val failure = synchronized(this) { error }
                    mainHandler.post { complete(failure) }
                }
                continue
            }
            val task = Runnable {
                try {
                    parse(model)
                } catch (e: Throwable) {
                    CollectionTryCatchInfo.collectCatchException(e)
                    LogUtil.d("HandleTaskExtra", "task failed: $e")
                    synchronized(this) { if (error == null) error = e }
                }
                // e.g. three one-shot models with the second throwing: whichever finishes last
                // takes the count to 0 and posts complete, giving onFailed then onFinish.
                if (remaining.decrementAndGet() == 0) {
                    val failure = synchronized(this) { error }
                    mainHandler.post { complete(failure) }
                }
            }
            futures.add(
                if (config != null && config.delayed > 0) executor.schedule(task, config.delayed, config.timeUnit)
                else executor.schedule(task, 0, TimeUnit.MILLISECONDS)
            )
        }
        future = futures
        // Shutdown still lets the queued tasks run and ends the lone thread afterwards.
        if (processEngine == ProcessEngine.SINGLE_THREAD_EXECUTOR_INNER) executor.shutdown()
    }

    private fun complete(error: Throwable?) {
        if (error == null) {
            successLambda?.invoke(models)
        } else {
            failedLambda?.invoke(error)
        }
        finishLambda?.invoke()
    }
}
