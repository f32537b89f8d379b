package com.melbebex.www.jcprintersdk.printer.tsc

import com.melbebex.www.jcprintersdk.callback.Callback
import com.melbebex.www.jcprintersdk.callback.UpDateDeviceSoftWareCallback
import com.melbebex.www.jcprintersdk.data.DataCheckWithCommand
import com.melbebex.www.jcprintersdk.data.DataGeneratorWithCommand
import com.melbebex.www.jcprintersdk.data.DataSendWithCommand
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * TSC PrinterInfoSetter
 */
class TSCPrinterInfoSetter : PrinterInfoSetter {

    /**
     * 设置打印机开机仪式
     * @param outputStream 输出流
     * @param inputStream 输入流
     */
    @Throws(IOException::class)
    override fun setPrinterReset(
        outputStream: OutputStream?,
        inputStream: InputStream?,
        callBack: Callback?
    ): Int {
        // The reset command is sent without reading a reply, so the result is -2 whether or not
        // the printer took it.
        DataSendWithCommand.repeatRequestAndTimeout(
            outputStream, DataGeneratorWithCommand.generateSetPrinterResetInstruction()
        )
        return -2
    }

    /**
     * 设置打印浓度
     * @param hardWareVersion 固件版本号
     * @param printerDensityLevel 浓度等级
     * @param outputStream 输出流
     * @param inputStream 输入流
     * @return 设置结果，0 成功，-1 失败
     */
    override fun setPrinterDensity(
        hardWareVersion: String?,
        printerDensityLevel: Int,
        outputStream: OutputStream?,
        inputStream: InputStream?,
        callBack: Callback?
    ): Int {
        var setLevel = printerDensityLevel
        // The density level is clamped to 0..15 before sending; for example 20 is sent as 15 and
        // -3 as 0.
        if (setLevel > 15) {
            setLevel = 15
        }
        if (setLevel < 0) {
            setLevel = 0
        }

        DataSendWithCommand.repeatRequestAndTimeout(
            outputStream,
            DataGeneratorWithCommand.generateSetPrinterDensityInstruction(setLevel)
        )

        // A short 30 ms pause before reading back gives the printer time to apply the new value.
        Thread.sleep(30L)

        val bytes = DataSendWithCommand.repeatRequestAndTimeout(
            outputStream,
            inputStream,
            DataGeneratorWithCommand.generateGetPrinterDensityInstruction()
        )

        // Success means the value read back equals the clamped level, not the level passed in;
        // asking for 20 and reading 15 returns 0.
        return if (setLevel == DataCheckWithCommand.checkPrinterDensity(bytes.copyOf(bytes.size - 2))) {
            0
        } else {
            -1
        }
    }

    /**
     * 设置打印速度
     * @param softwareVersion 系统版本号
     * @param printerSpeedLevel 打印速度等级
     * @param outputStream 输出流
     * @param inputStream 输入流
     * @return 设置结果，0 成功，-1 失败
     */
    @Throws(IOException::class, InterruptedException::class)
    override fun setPrinterSpeed(
        softwareVersion: String,
        printerSpeedLevel: Int,
        outputStream: OutputStream?,
        inputStream: InputStream?,
        callBack: Callback?
    ): Int {
        var setLevel = printerSpeedLevel
        // The speed level is clamped to 1..4, so the value sent is 2..5.
        if (setLevel > 4) {
            setLevel = 4
        }
        if (setLevel < 1) {
            setLevel = 1
        }

        // 下发给打印机的速度值比等级大 1
        val speed = setLevel + 1
        DataSendWithCommand.repeatRequestAndTimeout(
            outputStream,
            DataGeneratorWithCommand.generateSetPrinterSpeedInstruction(speed)
        )

        Thread.sleep(30L)

        val bytes = DataSendWithCommand.repeatRequestAndTimeout(
            outputStream,
            inputStream,
            DataGeneratorWithCommand.generateGetPrinterSpeedInstruction()
        )

        // The read-back is compared with the sent value (level + 1); for level 3 the printer must
        // report 4.
        return if (speed == DataCheckWithCommand.checkPrinterSpeed(bytes.copyOf(bytes.size - 2))) {
            0
        } else {
            -1
        }
    }

    /**
     * 设置标签类型
     * @param labelType 标签类型
     * @param softwareVersion 系统版本号
     * @param outputStream 输出流
     * @param inputStream 输入流
     */
    override fun setLabelType(
        labelType: Int,
        softwareVersion: String,
        outputStream: OutputStream?,
        inputStream: InputStream?,
        callBack: Callback?
    ): Int {
        var setLevel = labelType
        // The label type is clamped to 1..3; 0 becomes 1.
        if (setLevel > 3) {
            setLevel = 3
        }
        if (setLevel < 1) {
            setLevel = 1
        }
        DataSendWithCommand.repeatRequestAndTimeout(
            outputStream,
            DataGeneratorWithCommand.generateSetPrinterLabelTypeInstruction(setLevel)
        )
        Thread.sleep(30L)
        val bytes = DataSendWithCommand.repeatRequestAndTimeout(
            outputStream,
            inputStream,
            DataGeneratorWithCommand.generateGetPrinterLabelTypeInstruction()
        )

        // Success means the clamped type equals the type read back after the 30 ms pause.
        return if (setLevel == DataCheckWithCommand.checkPrinterLabelType(
                bytes.copyOf(
                    bytes.size - 2
                )
            )
        ) {
            0
        } else {
            -1
        }
    }

    /**
     * 设置打印模式
     * @param softwareVersion 系统版本号
     * @param printMode 打印模式
     * @param outputStream 输出流
     * @param inputStream 输入流
     */
    @Throws(IOException::class)
    override fun setPrintMode(
        softwareVersion: String,
        printMode: Int, outputStream: OutputStream?,
        inputStream: InputStream?,
        callBack: Callback?
    ): Int {
        var setLevel = printMode
        // The print mode is clamped to 1..2.
        if (setLevel > 2) {
            setLevel = 2
        }
        if (setLevel < 1) {
            setLevel = 1
        }
        DataSendWithCommand.repeatRequestAndTimeout(
            outputStream, DataGeneratorWithCommand.generateSetPrinterModeInstruction(setLevel)
        )
        // The mode is not read back, so 0 is returned whether or not the printer applied it.
        return 0
    }

    /**
     * 设置打印机红点自动校正
     * @param labelType 标签类型
     * @param outputStream 输出流
     * @param inputStream 输入流
     */
    override fun setPositioningCalibration(
        labelType: Int,
        softwareVersion: String?,
        outputStream: OutputStream?,
        inputStream: InputStream?,
        callBack: Callback?
    ): Int {
        // -2 means this setting is not available for this printer; nothing is sent.
        return -2
    }

    /**
     * 设置打印机自动关机时间
     * @param autoShutDownTimeLevel 自动关机等级
     * @param softwareVersion 打印机系统版本号
     * @param outputStream 输出流
     * @param inputStream 输入流
     */
    override fun setPrinterAutoShutDownTime(
        softwareVersion: String,
        autoShutDownTimeLevel: Int,
        outputStream: OutputStream?,
        inputStream: InputStream?,
        callBack: Callback?
    ): Int {
        return -2
    }

    /**
     * 设置打印机的默认语言
     * @param softwareVersion 打印机系统版本号
     * @param printerLanguageType 0 中文 1 英文
     * @param outputStream 输出流
     * @param inputStream 输入流
     */
    override fun setPrinterLanguage(
        softwareVersion: String,
        printerLanguageType: Int,
        outputStream: OutputStream?,
        inputStream: InputStream?,
        callBack: Callback?
    ): Int {
        return -2
    }

    /**
     * 设置打印机取消更新请求
     */
    override fun cancelUpdateFirmwareRequest() {
    }

    /**
     * 设置打印机的固件更新链接组
     * @param updateDeviceSoftWareVersion 打印机蓝牙系统版本号
     * @param hardWareVersion 打印机蓝牙系统版本号
     * @param firmware 打印机固件
     * @param checkValue 打印机固件CheckSum值（十六进制）
     * @param outputStream 输出流
     * @param inputStream 输入流
     * @param upDateDeviceSoftWareCallback 回调对象
     */
    override fun setUpdateFirmwareRequest(
        updateDeviceSoftWareVersion: String?,
        hardWareVersion: String?,
        firmware: ByteArray?,
        checkValue: String?,
        outputStream: OutputStream?,
        inputStream: InputStream?,
        upDateDeviceSoftWareCallback: UpDateDeviceSoftWareCallback?
    ) {
    }

    /**
     * 设置打印机蓝牙配网方法
     * @param wifiName 要配网的WiFi名
     * @param wifiPassWord 要配网的WiFi密码
     * @param sPrinterSoftwareVersion 打印机系统版本号
     * @param outputStream 输出流
     * @param inputStream 输入流
     * @param callBack 回调对象
     */
    override fun setBluetoothDistributionNetwork(
        wifiName: String?,
        wifiPassWord: String?,
        sPrinterSoftwareVersion: String?,
        outputStream: OutputStream?,
        inputStream: InputStream?,
        callBack: Callback?
    ): Int {
        return -2
    }
}
