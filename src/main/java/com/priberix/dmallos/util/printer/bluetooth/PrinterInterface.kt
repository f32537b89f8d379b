/*
 * Defines what a printer connection offers: a serial string, a connection check and printing of
 * raw bytes, both reported through result objects.
 */
package com.priberix.dmallos.util.printer.bluetooth

import com.priberix.dmallos.util.printer.eventmodel.ResultInfo
import com.priberix.gacommon.log.GALog

/**
 * 打印机连接接口
 */
interface PrinterInterface {

    val SN: String

    /**
     * Each access builds a new logger.
     */
    val log: GALog
        get() = GALog(PrinterInterface::class.java)

    /**
     * 校验连接状态
     *
     */
    fun checkConnectState(): ResultInfo

    /**
     * 打印内容
     *
     * @param byteArray 打印内容
     */
    fun print(byteArray: ByteArray): ResultInfo?
}
