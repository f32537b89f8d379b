/*
 * Holds the delay, period and time unit for scheduling a task. configOf looks up per-task
 * overrides by ProcessModel and falls back to this config.
 */
package com.priberix.handle.task.config

import java.util.concurrent.TimeUnit

/**
 * 任务调度配置：delayed 延迟执行，period 大于0时循环执行
 * 优先级：task配置的 > configMap[task]配置的 > 全局配置的 > 默认配置的
 */
class ProcessConfig @JvmOverloads constructor(
    val delayed: Long = 0L,
    val period: Long = 0L,
    val timeUnit: TimeUnit = TimeUnit.MILLISECONDS,
    val configMap: Map<ProcessModel, ProcessConfig> = emptyMap()
) {

    /**
     * 取某个task的配置，没有单独配置时使用当前配置
     */
    fun configOf(model: ProcessModel): ProcessConfig = configMap[model] ?: this

    companion object {
        /**
         * Zero delay, no period, milliseconds, and no per-task overrides.
         */
        @JvmField
        val DEFAULT_PROCESS_CONFIG = ProcessConfig()
    }
}
