/*
 * Queues byte packages for a BLE device and writes each in segments, one write at a time. send
 * enqueues and starts the first package when the sender is idle. Each completed write must call
 * sendFinish, which writes the next segment or finishes the package. finish reports to the
 * package's callback and starts the next queued package. cancel fails the current package and
 * every queued one.
 */
package com.priberix.btcom.mode.ble

import com.priberix.btcom.BtCom
import com.priberix.btcom.mode.DataPackage
import com.priberix.btcom.mode.IDataSender
import com.priberix.btcom.mode.ISenderCallback
import java.util.LinkedList

/**
 * BLE 发送队列：每包按 BtCom.bleBufferSize 分段，一次只做一个可靠写，
 * 写完（sendFinish）再发下一段；一包的所有分段都成功才算发送成功。
 */
class BleSender(private val device: BleDevice) : IDataSender {
    private val queue = LinkedList<DataPackage>()
    private var current: DataPackage? = null
    private var offset = 0

    @Synchronized
    override fun send(msg: ByteArray, callback: ISenderCallback?) {
        queue.add(DataPackage(msg, callback))
        if (current == null) {
            next()
        }
    }

    /**
     * 一段可靠写完成
     */
    @Synchronized
    fun sendFinish(success: Boolean) {
        val data = current ?: return
        if (!success) {
            finish(data, false)
        } else if (offset >= data.msg.size) {
            finish(data, true)
        } else {
            writeSegment(data)
        }
    }

    @Synchronized
    override fun cancel() {
        val pending = listOfNotNull(current) + queue
        queue.clear()
        current = null
        pending.forEach { it.callback?.onSendFailed(it.msg) }
    }

    private fun next() {
        val data = queue.poll() ?: return
        current = data
        offset = 0
        if (!device.isReadyForSend()) {
            finish(data, false)
            return
        }
        writeSegment(data)
    }

    private fun writeSegment(data: DataPackage) {
        // maxOf(1, …) keeps a zero or negative buffer size from producing empty segments; e.g. 45
        // bytes with size 20 go out as 20, 20 and 5.
        val end = minOf(data.msg.size, offset + maxOf(1, BtCom.bleBufferSize))
        val segment = data.msg.copyOfRange(offset, end)
        offset = end
        if (!device.sendData(segment)) {
            finish(data, false)
        }
    }

    private fun finish(data: DataPackage, success: Boolean) {
        current = null
        if (success) data.callback?.onSendSuccess(data.msg) else data.callback?.onSendFailed(data.msg)
        next()
    }
}
