package com.melbebex.www.jcprintersdk.printer.tsc

import com.melbebex.www.jcprintersdk.bean.PrinterInfo
import com.melbebex.www.jcprintersdk.bean.PrintingHistoryData
import com.melbebex.www.jcprintersdk.callback.Callback
import com.melbebex.www.jcprintersdk.data.DataCheckWithCommand
import com.melbebex.www.jcprintersdk.data.DataGeneratorWithCommand
import com.melbebex.www.jcprintersdk.data.DataSendWithCommand
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * TSC PrinterInfoGetter
 */
class TSCPrinterInfoGetter : PrinterInfoGetter {

    /**
     * 获取打印浓度
     * @param outputStream 输出流
     * @param inputStream 输入流
     * @return 浓度等级
     */
    @Throws(IOException::class)
    override fun getPrinterDensity(
        outputStream: OutputStream?,
        inputStream: InputStream?,
        callBack: Callback?
    ): Int {
        val bytes =
            DataSendWithCommand.repeatRequestAndTimeout(
                outputStream,
                inputStream,
                DataGeneratorWithCommand.generateGetPrinterDensityInstruction()
            )
        // The last two bytes of the reply are cut off before parsing; this needs a reply of at
        // least two bytes, or copyOf throws on a negative size.
        return DataCheckWithCommand.checkPrinterDensity(bytes.copyOf(bytes.size - 2))
    }

    /**
     * 获取打印速度
     * @param outputStream 输出流
     * @param inputStream 输入流
     * @return 速度等级
     */
    @Throws(IOException::class)
    override fun getPrinterSpeed(
        outputStream: OutputStream,
        inputStream: InputStream,
        callBack: Callback
    ): Int {
        val bytes =
            DataSendWithCommand.repeatRequestAndTimeout(
                outputStream,
                inputStream,
                DataGeneratorWithCommand.generateGetPrinterSpeedInstruction()
            )
        // The two trailing reply bytes are dropped before parsing, as for density; the value
        // returned is the raw speed, which the setter writes as level plus 1.
        return DataCheckWithCommand.checkPrinterSpeed(bytes.copyOf(bytes.size - 2))
    }

    /**
     * 获取打印标签类型
     * @param outputStream 输出流
     * @param inputStream 输入流
     * @return 标签类型等级
     */
    @Throws(IOException::class)
    override fun getLabelType(
        outputStream: OutputStream?,
        inputStream: InputStream?,
        callBack: Callback?
    ): Int {
        val bytes =
            DataSendWithCommand.repeatRequestAndTimeout(
                outputStream,
                inputStream,
                DataGeneratorWithCommand.generateGetPrinterLabelTypeInstruction()
            )
        return DataCheckWithCommand.checkPrinterLabelType(bytes.copyOf(bytes.size - 2))
    }

    /**
     * 获取打印模式
     * @param outputStream 输出流
     * @param inputStream 输入流
     * @return 打印模式
     */
    @Throws(IOException::class)
    override fun getPrintMode(
        outputStream: OutputStream?,
        inputStream: InputStream?,
        callBack: Callback?
    ): Int {
        val bytes =
            DataSendWithCommand.repeatRequestAndTimeout(
                outputStream,
                inputStream,
                DataGeneratorWithCommand.generateGetPrinterModeInstruction()
            )
        return DataCheckWithCommand.checkPrintMode(bytes.copyOf(bytes.size - 2))
    }

    /**
     * 获取电量
     * @param outputStream 输出流
     * @param inputStream 输入流
     * @return 电池剩余电量，以百分比为单位
     */
    override fun getPrinterElectricity(
        outputStream: OutputStream?,
        inputStream: InputStream?,
        callBack: Callback?
    ): Int {
        // -2 is the value returned here for a query this printer family does not answer; no
        // command is sent.
        return -2
    }

    /**
     * 获取打印机sn号（序列号）
     * @param outputStream 输出流
     * @param inputStream 输入流
     * @return sn号
     */
    override fun getPrinterSn(
        outputStream: OutputStream,
        inputStream: InputStream,
        callBack: Callback
    ): String {
        // The string "-2" plays the same role as the integer -2 for string queries.
        return "-2"
    }

    /**
     * 获取打印机蓝牙MAC地址
     * @param outputStream 输出流
     * @param inputStream 输入流
     * @return MAC地址
     */
    override fun getPrinterBluetoothAddress(
        outputStream: OutputStream,
        inputStream: InputStream,
        callBack: Callback
    ): String {
        return "-2"
    }

    /**
     * 获取打印机系统版本号,此版本号格式为XX-XX-XXXX,例如: V0.000
     * @param outputStream 输出流
     * @param inputStream 输入流
     * @return 系统版本号,
     */
    override fun getPrinterSoftWareVersion(
        outputStream: OutputStream?,
        inputStream: InputStream?,
        callBack: Callback?
    ): String {
        return "-2"
    }

    /**
     * 获取打印机硬件版本号,此版本号格式为X,例如: V0.000
     * @param outputStream 输出流
     * @param inputStream 输入流
     * @return  硬件版本号
     */
    override fun getPrinterHardWareVersion(
        outputStream: OutputStream?,
        inputStream: InputStream?,
        callBack: Callback?
    ): String {
        return "-2"
    }

    /**
     * 获取打印机的RFID 页面总打印次数和读取次数
     * @param outputStream 输出流
     * @param inputStream 输入流
     * @return 获取打印机的RFID 参数
     */
    override fun getPrinterRfidSuccessTimes(
        outputStream: OutputStream,
        inputStream: InputStream,
        callBack: Callback
    ): HashMap<String, Any> {
        val hashMap = HashMap<String, Any>(3)
        // Every RFID field is -2, the same value used for other queries this class does not
        // answer.
        hashMap["RfidDefaultState"] = -2 //默认默认RFID状体，大于0代表不支持
        hashMap["RfidReadSuccessNumber"] = -2 //RFID成功数
        hashMap["RfidReadTotalNumber"] = -2 //RFID总次数
        return hashMap
    }

    /**
     * 获取打印机的RFID 参数
     * @param outputStream 输出流
     * @param inputStream 输入流
     * @return 获取打印机的RFID 参数
     */
    override fun getPrinterRfidParameter(
        outputStream: OutputStream?,
        inputStream: InputStream?,
        callBack: Callback?,
        printerHardwareVersionL: String?
    ): HashMap<String, Any> {
        val hashMap = HashMap<String, Any>(7)
        // Text fields are empty strings and numeric fields are -2, so callers must check both
        // forms.
        hashMap["RfidUuid"] = "" //rfid的UUID码
        hashMap["RfidBarCode"] = "" //rfid的二维码
        hashMap["RfidBatchSerialNumber"] = "" //rfid的生产批次序列号
        hashMap["RfidAllPaperMetres"] = -2 //rfid的总纸张米数
        hashMap["RfidUsedPaperMetres"] = -2 //rfid的已用纸张米数
        hashMap["RfidConsumablesType"] = -2 //rfid的耗材种类
        hashMap["RfidDefaultState"] = -2 //默认读取默认的状况
        return hashMap
    }

    /**
     * 获取打印机当前WiFi连接状态
     * 0 设备WiFi未连接
     * 1 设备AP未连接
     * 2 设备STA未连接
     * 3 设备STA已连接
     * @param outputStream 输出流
     * @param inputStream 输入流
     * @return WiFi连接状态
     */
    override fun getPrinterNetworkState(
        outputStream: OutputStream,
        inputStream: InputStream,
        callBack: Callback
    ): Int {
        return -2
    }

    /**
     * 查看打印机关机时长
     * @param outputStream 输出流
     * @param inputStream 输入流
     * @return 当前关机时长
     */
    override fun getAutoShutDownTime(
        outputStream: OutputStream?,
        inputStream: InputStream?,
        callBack: Callback?
    ): Int {
        return -2
    }

    /**
     * 获取打印机的语言信息
     * @param outputStream 输出流
     * @param inputStream 输入流
     * @return 打印机的语言信息 0 中文 1 英文
     */
    override fun getPrinterLanguage(
        outputStream: OutputStream?,
        inputStream: InputStream?,
        callBack: Callback?
    ): Int {
        return -2
    }

    /**
     * 获取打印任务记录历史
     * @param outputStream 输出流
     * @param inputStream 输入流
     * @return 获取打印任务记录历史
     */
    override fun getPrintingHistory(
        outputStream: OutputStream,
        inputStream: InputStream,
        callBack: Callback
    ): ArrayList<PrintingHistoryData> {
        // An empty list is returned with no command sent; isSupportGetPrinterHistory returns false
        // to match.
        return ArrayList<PrintingHistoryData>()
    }

    /**
     * 获取打印机全部信息
     * @param outputStream 输出流
     * @param inputStream 输入流
     * @param callBack 回调对象
     * @return 打印机全部信息对象
     */
    override fun getPrinterInformation(
        outputStream: OutputStream?,
        inputStream: InputStream?,
        callBack: Callback?
    ): PrinterInfo {
        val printerInfo = PrinterInfo()
        // Only the support flag is set, to -2; all other PrinterInfo fields keep their defaults.
        printerInfo.setIsSupportGetPrinterInfo(
            -2
        )
        return printerInfo
    }

    /**
     *  打印机是否支持读取打印历史记录
     * @return 是否支持读取打印历史记录
     */
    override fun isSupportGetPrinterHistory(): Boolean {
        return false
    }

    /**
     *  打印机是否支持读取打印成功次数
     * @return 是否支持读取打印成功次数
     */
    override fun isSupportGetPrinterSuccessRfid(): Boolean {
        return false
    }

    /**
     *  打印机是否支持写入RFID
     * @return 是否支持写入RFID
     */
    override fun isPrinterSupportrWriteRfid(): Boolean {
        return false
    }
}
