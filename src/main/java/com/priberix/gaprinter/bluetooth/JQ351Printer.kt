/*
 * Sends raw bytes to a JLP351-model printer opened by printerName and returns a ResultInfo code
 * and message. print first reopens the port through checkConnectState, then queries printer state
 * and checks it before writing. printerName must be set before either call.
 */
package com.priberix.gaprinter.bluetooth

import com.priberix.dmallos.util.printer.bluetooth.PrinterInterface
import com.priberix.dmallos.util.printer.eventmodel.ResultInfo
import com.priberix.gaprinter.vendor.jq.printer.JQPrinter
import com.priberix.gaprinter.vendor.jq.printer.Printer_define

object JQ351Printer :PrinterInterface {

    private val printer = JQPrinter(Printer_define.PRINTER_MODEL.JLP351)

    var printerName: String = "" //传入蓝牙打印机名称


    /**
     * Closes any open port before reopening, so each call reconnects to the current printerName;
     * returns 2 if opening fails, else 0.
     */
    override fun checkConnectState(): ResultInfo {
        //先关闭之前的
        if (printer.isOpen) {
            printer.close();
        }
        if (!printer.open(printerName)) {
            return ResultInfo(2,"打印机状态 打开端口错误")
        }
        return ResultInfo(0,"状态正常")
    }

    override val SN: String
        get() = ""

    override fun print(byteArray: ByteArray): ResultInfo {
        val checkResult = checkConnectState()
        //如果状态有问题 直接返回错误信息
        if (checkResult.state == 2){
            return checkResult
        }
        val result: Boolean = printer.getPrinterState(3000)

        if (!result) {
            return ResultInfo(4,"获取打印机状态失败")
        }

        // Checks run cover, then paper, then printing, so an open cover with no paper reports 12,
        // not 5.
        if (printer.isCoverOpen){
            return ResultInfo(12,"打印机纸仓盖未关闭")
        }
        if (printer.isNoPaper){
            return ResultInfo(5,"打印机缺纸")
        }
        if (printer.isPrinting){
            return ResultInfo(13,"打印机正在打印")
        }
        val r = printer!!.port.write(byteArray, 0, byteArray.size)

        if (r){
            return ResultInfo(0,"打印成功")
        }

        return ResultInfo(7,"打印返回失败")
    }
}
