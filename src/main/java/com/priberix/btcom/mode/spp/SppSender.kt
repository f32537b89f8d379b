/*
 * Writes SPP packets one at a time on a single worker thread, in the order send was called, and
 * reports each through its callback; cancel swaps in a new worker, so packets still queued on the
 * old one report failure without being written.
 */
package com.priberix.btcom.mode.spp

import com.priberix.btcom.mode.DataPackage
import com.priberix.btcom.mode.IDataSender
import com.priberix.btcom.mode.ISenderCallback
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * SPP 发送队列：数据按投递顺序在单独的线程里逐个写出，每包写完回调结果
 */
class SppSender(private val device: SppDevice) : IDataSender {
    private var executor: ExecutorService = Executors.newSingleThreadExecutor()

    override fun send(msg: ByteArray, callback: ISenderCallback?) {
        val data = DataPackage(msg, callback)
        val target = executor
        target.execute {
            if (target === executor && device.sendData(data.msg)) {
                data.callback?.onSendSuccess(data.msg)
            } else {
                data.callback?.onSendFailed(data.msg)
            }
        }
    }

    /**
     * 丢弃还没写出的数据（其回调收到发送失败），之后的投递照常进行
     */
    override fun cancel() {
        val dropped = executor.shutdownNow()
        // Swapped in before the dropped tasks run, so their target === executor check fails for
        // each of them.
        executor = Executors.newSingleThreadExecutor()
        dropped.forEach { it.run() }
    }
}
