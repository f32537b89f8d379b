/*
 * Runs background work on one shared cached thread pool, created lazily on the first execute call.
 * Its threads are named with a running count and print the stack trace of any exception they do
 * not catch.
 */
package com.priberix.gaimagepicker.utils

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory

object MediaExecutor {

    private val mExecutor: ExecutorService by lazy {
        val executor = Executors.newCachedThreadPool(object : ThreadFactory {
            var count = 0
            override fun newThread(r: Runnable): Thread {
                val thread = Thread(r, "scanMediaThread_" + count++)
                thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { t, e -> e.printStackTrace() }
                return thread
            }
        })
        executor
    }

    fun execute(runnable: Runnable) {
        mExecutor.execute(runnable)
    }
}
