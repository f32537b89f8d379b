/*
 * Extension entry points that run ProcessModel tasks. Each single-model variant wraps its receiver
 * in a list and delegates to handleTaskList. That function builds one HandleTaskExtra from the
 * config, engine and models, runs the caller's block against it, then returns the extra's future
 * list and scheduled future as a pair.
 */
package com.priberix.handle.task.extend

import com.priberix.handle.task.config.ProcessConfig
import com.priberix.handle.task.config.ProcessModel
import com.priberix.handle.task.engine.ProcessEngine
import java.util.concurrent.Future
import java.util.concurrent.ScheduledFuture

/**
 * 后台执行单个线程任务的接口，或需要启动自定义调度任务的接口，详细ProcessEngine请参考 [com.priberix.handle.task.engine.ProcessEngine] <br/>
 * MULTI_THREAD_EXECUTOR 使用多线程执行每个task <br/>
 * SINGLE_THREAD_EXECUTOR: 使用single线程执行每个task（所有task为单线程，可对单例实现线程安全） <br/>
 * SINGLE_THREAD_EXECUTOR_INNER: 使用single线程执行每个task（每个task拥有独立的single线程，可对单例实现线程安全） <br/>
 */
fun ProcessModel.handleTask(
    processEngine: ProcessEngine = ProcessEngine.MULTI_THREAD_EXECUTOR,
    processConfig: ProcessConfig? = null,
    lambda: (HandleTaskExtra.() -> Unit)? = null
): Pair<List<Future<*>>, ScheduledFuture<*>?> {
    // Wrapping in a one-element list lets every single-model entry point share the list path.
    return listOf(this)
        .handleTaskList(processEngine, processConfig, lambda)
}

/**
 * 同步执行的接口，可配置{processEngine}来使之串行执行or并行执行，或需要启动自定义调度任务的接口，详细ProcessEngine请参考 [com.priberix.handle.task.engine.ProcessEngine] <br/>
 * MULTI_THREAD_EXECUTOR 使用多线程执行每个task <br/>
 * SINGLE_THREAD_EXECUTOR: 使用single线程执行每个task（所有task为单线程，可对单例实现线程安全） <br/>
 * SINGLE_THREAD_EXECUTOR_INNER: 使用single线程执行每个task（每个task拥有独立的single线程，可对单例实现线程安全） <br/>
 * 优先级：task配置的 > [processConfig].configMap[task]配置的 > [processEngine]全局配置的 > 默认配置的 <br/>
 */
fun List<ProcessModel>.handleTaskList(
    processEngine: ProcessEngine = ProcessEngine.MULTI_THREAD_EXECUTOR,
    processConfig: ProcessConfig? = null,
    lambda: (HandleTaskExtra.() -> Unit)? = null
): Pair<List<Future<*>>, ScheduledFuture<*>?> {
    // The extra is created before the block runs, so the block can act on it as its receiver.
    val extra = HandleTaskExtra(processConfig, processEngine, this)
    // With a null lambda the block is skipped, and the pair holds whatever the extra holds
    // unmodified.
    lambda?.invoke(extra)
    // Both values are read only after the block has run, so anything the block sets on the extra
    // is returned.
    return Pair(extra.future, extra.scheduledFuture)
}

/**
 * 启动一个定时调度任务，详细业务需自行实现，更详情请参考 [com.priberix.handle.task.config.ProcessConfig]
 */
fun ProcessModel.scheduledTask(
    processEngine: ProcessEngine = ProcessEngine.MULTI_THREAD_EXECUTOR,
    processConfig: ProcessConfig = ProcessConfig.DEFAULT_PROCESS_CONFIG,
    lambda: (HandleTaskExtra.() -> Unit)? = null
): Pair<List<Future<*>>, ScheduledFuture<*>?> {
    // Differs from handleTask only in defaulting processConfig to DEFAULT_PROCESS_CONFIG instead
    // of null.
    return handleTask(processEngine, processConfig, lambda)
}

/**
 * 后台线程串行执行后台任务，可通过 [com.priberix.handle.task.task.Task.delayed] 来达到指定时间执行，或通过 [com.priberix.handle.task.task.Task.period] 循环执行 <br/>
 */
fun ProcessModel.serialBackgroundTask(
    lambda: (HandleTaskExtra.() -> Unit)? = null
): Pair<List<Future<*>>, ScheduledFuture<*>?> {
    // Fixes the engine to SINGLE_THREAD_EXECUTOR_INNER and leaves processConfig null.
    return listOf(this).handleTaskList(
        ProcessEngine.SINGLE_THREAD_EXECUTOR_INNER,
        lambda = lambda
    )
}
