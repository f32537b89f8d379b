/*
 * Runs named jobs on one of three daemon executors and keeps each job's Future in a concurrent map
 * under its name. addTask cancels an earlier job of the same name first. One-shot jobs remove the
 * entry under their name when they finish. Repeating jobs cancel themselves after repeatCount
 * runs.
 */
package com.priberix.handle.task

import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.handle.task.tob.GATakType
import com.priberix.handle.task.tob.GATaskModel
import com.priberix.handle.task.util.LogUtil
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicInteger

/**
 * 按名称管理的后台任务：Serial 在同一个线程串行执行，Parallel 并行执行，
 * Timing 延迟 delayInterval 后执行，repeatCount 次（小于1为一直循环），间隔 repeatInterval（不大于0时不重复，只执行一次）。
 * 同名任务再次添加时，先取消前一个。
 */
object GATask {

    private val serialExecutor = Executors.newSingleThreadExecutor { r -> Thread(r, "ga-task-serial").apply { isDaemon = true } }
    private val parallelExecutor = Executors.newCachedThreadPool { r -> Thread(r, "ga-task-parallel").apply { isDaemon = true } }
    private val timingExecutor = Executors.newScheduledThreadPool(2) { r -> Thread(r, "ga-task-timing").apply { isDaemon = true } }

    private val tasks = ConcurrentHashMap<String, Future<*>>()

    @JvmStatic
    fun addTask(model: GATaskModel) {
        cancelTask(model.name)
        val name = model.name
        // Anything the job throws is caught here. With scheduleAtFixedRate, an escaping exception
        // would suppress every later run.
        val runnable = Runnable {
            try {
                model.runnable.invoke()
            } catch (e: Throwable) {
                CollectionTryCatchInfo.collectCatchException(e)
                LogUtil.d("GATask", "task $name failed: $e")
            }
        }
        val future: Future<*> = when (model.type) {
            GATakType.Serial -> serialExecutor.submit { runnable.run(); tasks.remove(name) }
            GATakType.Parallel -> parallelExecutor.submit { runnable.run(); tasks.remove(name) }
            // For example, repeatCount 3 with repeatInterval 5 runs at delayInterval, delay+5 and
            // delay+10, and the third run's counter then cancels it. repeatCount 1 takes this
            // one-shot branch instead.
            GATakType.Timing -> if (model.repeatCount == 1 || model.repeatInterval <= 0) {
                timingExecutor.schedule({ runnable.run(); tasks.remove(name) }, model.delayInterval, model.timeUnit)
            } else {
                val count = AtomicInteger(0)
                timingExecutor.scheduleAtFixedRate({
                    runnable.run()
                    // A repeatCount of 0 or less never reaches the cancel, so the job runs until
                    // cancelTask is called.
                    if (model.repeatCount > 0 && count.incrementAndGet() >= model.repeatCount) {
                        cancelTask(name)
                    }
                }, model.delayInterval, model.repeatInterval, model.timeUnit)
            }
        }
        tasks[name] = future
    }

    @JvmStatic
    fun cancelTask(name: String) {
        // cancel(false) lets a run already in progress finish but prevents any later runs.
        tasks.remove(name)?.cancel(false)
    }

    @JvmStatic
    fun cancelAll() {
        // This works on a snapshot of the names at call time, so jobs added meanwhile are not
        // cancelled.
        for (name in tasks.keys.toList()) {
            cancelTask(name)
        }
    }
}
