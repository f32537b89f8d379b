/*
 * Waits on a shared latch until it reaches zero, then calls the success callback, or the failure
 * callback if waiting throws; finish runs after either, and every callback gets null.
 */
package com.priberix.compress.image.task

import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.handle.task.callback.OnFailed
import com.priberix.handle.task.callback.OnFinish
import com.priberix.handle.task.callback.OnSuccess
import java.io.Serializable
import java.util.concurrent.CountDownLatch

interface ImageCompressResultTask<T> : Runnable, Serializable {
    val countDownLatch: CountDownLatch
    val onSuccess: OnSuccess<T>
    val onFailed: OnFailed<T>
    val onFinish: OnFinish<T>
    override fun run() {
        try {
            // Blocks the calling thread, and an interrupt while waiting lands in the catch.
            this.countDownLatch.await()
            onSuccess.onSuccess(null)
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            onFailed.onFailed(null)
        }
        onFinish.onFinish(null, null)
    }
}
