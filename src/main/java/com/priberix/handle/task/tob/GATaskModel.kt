/*
 * Holds one task's settings: its name, kind, delay, repeat count and interval, time unit, and the
 * block to run. The primary constructor fills every field, then switches any task whose repeat
 * count is not 1 to Timing. The secondary constructor takes whole seconds as Ints, widens them to
 * Long and uses the default name when the given name is null.
 */
package com.priberix.handle.task.tob

import java.util.concurrent.TimeUnit

class GATaskModel {

    internal lateinit var name: String
    internal lateinit var type: GATakType
    internal var delayInterval: Long // 延迟执行时间
    internal var repeatCount: Int = 1 // 循环次数
    internal var repeatInterval: Long = 30L // 循环间隔，默认30s
    internal lateinit var timeUnit: TimeUnit
    internal lateinit var runnable: () -> Unit

    @JvmOverloads
    constructor(
        name: String = "GATaskModel",
        type: GATakType = GATakType.Serial,
        delayInterval: Long = 0L,
        repeatCount: Int = 1,
        repeatInterval: Long = 30L,
        timeUnit: TimeUnit = TimeUnit.SECONDS,
        runnable: () -> Unit
    ) {
        this.name = name
        this.type = type
        this.delayInterval = delayInterval
        this.repeatCount = repeatCount
        this.repeatInterval = repeatInterval
        this.timeUnit = timeUnit
        this.runnable = runnable

        // 需要重复执行的任务按定时任务处理
        if (repeatCount != 1) {
            // For example, repeatCount 3 with type Parallel ends up as Timing, and so does
            // repeatCount 0.
            this.type = GATakType.Timing
        }
    }

    /**
     * 以整数秒给出时间的形式（RN 的任务配置）；name 为空时用默认名
     */
    constructor(
        name: String?,
        type: GATakType,
        delayInterval: Int,
        repeatCount: Int,
        repeatInterval: Int,
        block: () -> Unit
    ) : this(name ?: "GATaskModel", type, delayInterval.toLong(), repeatCount, repeatInterval.toLong(), TimeUnit.SECONDS, block)

}
