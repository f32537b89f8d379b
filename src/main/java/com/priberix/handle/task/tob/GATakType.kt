/*
 * The three kinds a task model can carry: serial, parallel and timed.
 */
package com.priberix.handle.task.tob

enum class GATakType(type: Int) {
    /**
     * 串行任务
     */
    Serial(0),

    /**
     * 并行任务
     */
    Parallel(1),

    /**
     * 定时任务
     */
    Timing(2);
}
