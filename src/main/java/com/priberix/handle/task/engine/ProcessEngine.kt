package com.priberix.handle.task.engine

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor

/**
 * MULTI_THREAD_EXECUTOR 使用多线程执行每个task <br/>
 * SINGLE_THREAD_EXECUTOR: 使用single线程执行每个task（所有task为单线程） <br/>
 * SINGLE_THREAD_EXECUTOR_INNER: 使用single线程执行每个task（每次调用拥有独立的single线程） <br/>
 */
enum class ProcessEngine {
    MULTI_THREAD_EXECUTOR {
        override fun executor(): ScheduledExecutorService = MULTI
    },
    SINGLE_THREAD_EXECUTOR {
        override fun executor(): ScheduledExecutorService = SINGLE
    },
    SINGLE_THREAD_EXECUTOR_INNER {
        // HandleTaskExtra shuts this executor down once its tasks are queued, so its thread ends with
        // them; a periodic task goes on until its future is cancelled.
        override fun executor(): ScheduledExecutorService =
            ScheduledThreadPoolExecutor(1) { r -> Thread(r, "handle-task-inner").apply { isDaemon = true } }
                .apply { continueExistingPeriodicTasksAfterShutdownPolicy = true }
    };

    abstract fun executor(): ScheduledExecutorService

    private companion object {
        val MULTI: ScheduledExecutorService = Executors.newScheduledThreadPool(
            Runtime.getRuntime().availableProcessors().coerceAtLeast(2)
        ) { r -> Thread(r, "handle-task-multi").apply { isDaemon = true } }
        val SINGLE: ScheduledExecutorService =
            Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "handle-task-single").apply { isDaemon = true } }
    }
}
