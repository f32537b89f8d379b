/*
 * Bridges React Native Bluetooth calls to BluetoothScanHelper, BtCom storage and BluetoothRNUtils.
 * Most methods just log and forward. Results come back to JS either through promises resolved in
 * helper callbacks or through status events emitted by BluetoothRNUtils. The command methods first
 * check and decode the command string, or list of strings, supplied by JS into one byte array. If
 * it is missing or can't be decoded, they resolve the promise with a failure and send nothing. The
 * auto-reconnect flag is read and written through BtCom.storage only on KITKAT and later, and
 * reads fall back to true.
 */
package com.priberix.partner.framework.page.rn

import android.os.Build
import com.priberix.btcom.BtCom
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.partner.framework.rn.bluetooth.BluetoothRNUtils
import com.priberix.partner.framework.rn.bluetooth.BluetoothScanHelper
import com.priberix.partner.framework.rn.bluetooth.resolveData
import com.priberix.partner.framework.rn.bluetooth.resolveResult
import com.priberix.partner.framework.util.AppLog
import com.priberix.partner.framework.util.BytesUtils
import com.priberix.partner.framework.util.getIntSafely
import com.priberix.partner.framework.util.getStringArraySafely
import com.priberix.partner.framework.util.getStringSafely
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap

internal const val TAG = "DMBluetoothBackScanModule"

/**
 * A new instance of this bridge module is made for each ReactApplicationContext passed in. It
 * keeps no fields of its own, so all Bluetooth state stays in the helpers it calls.
 */
class DMBluetoothBackScanModule constructor(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    @ReactMethod
    fun openPermissionSetting() {
        AppLog.d("DMBluetoothBackScanModule") { "openPermissionSetting" }
        BluetoothScanHelper.openPermissionSetting(reactApplicationContext)
    }

    @ReactMethod
    fun openSetting() {
        AppLog.d("DMBluetoothBackScanModule") { "openSetting" }
        BluetoothScanHelper.openSetting(reactApplicationContext)
    }

    @ReactMethod
    fun checkStatus() {
        AppLog.d("DMBluetoothBackScanModule") { "checkStatus" }
        // Nothing is returned here; the status reaches JS as an event sent by
        // BluetoothRNUtils.emitStatus.
        BluetoothRNUtils.emitStatus(reactApplicationContext)
    }

    @ReactMethod
    fun startScan() {
        AppLog.d("DMBluetoothBackScanModule") { "startScan" }
        BluetoothScanHelper.startScan()
    }

    @ReactMethod
    fun stopScan() {
        AppLog.d("DMBluetoothBackScanModule") { "stopScan" }
        BluetoothScanHelper.stopScan()
    }

    @ReactMethod
    fun queryConnectDevice(promise: Promise) {
        AppLog.d("DMBluetoothBackScanModule") { "queryConnectDevice" }
        // The promise is resolved only inside this callback, so JS waits until the helper calls
        // it.
        BluetoothScanHelper.queryConnectDevice {
            AppLog.d("DMBluetoothBackScanModule") { "queryConnectDevice:$it" }
            promise.resolve(BluetoothRNUtils.success(it))
        }
    }

    /**
     * A missing uuid becomes "no_id" and a missing timeOut becomes 15. type uses getIntSafely's
     * own default.
     */
    @ReactMethod
    fun connectDeviceWithParam(param: ReadableMap) {
        val id = param.getStringSafely("uuid", "no_id")
        val timeOut = param.getIntSafely("timeOut", 15)
        val type = param.getIntSafely("type")
        AppLog.d("DMBluetoothBackScanModule") { "connectDeviceWithParam,uuid:$id,timeOut:$timeOut,type:$type" }
        BluetoothScanHelper.connectDevice(id, timeOut, type)
    }

    @ReactMethod
    fun connectDevice(uuid: String, timeOut: Int) {
        AppLog.d("DMBluetoothBackScanModule") { "connectDevice,uuid:$uuid" }
        BluetoothScanHelper.connectDevice(uuid, timeOut)
    }

    @ReactMethod
    fun disconnectDevice(id: String) {
        AppLog.d("DMBluetoothBackScanModule") { "disconnectDevice:$id" }
        BluetoothScanHelper.disconnectDevice(id)
    }

    @ReactMethod
    fun removeBond(id: String) {
        AppLog.d("DMBluetoothBackScanModule") { "removeBond:$id" }
        BluetoothScanHelper.removeBond(id)
    }

    @ReactMethod
    fun bondedDevices(promise: Promise) {
        AppLog.d("DMBluetoothBackScanModule") { "bondedDevices" }
        // bondedDevices is called synchronously, so the promise is resolved before this method
        // returns.
        val resultList = BluetoothScanHelper.bondedDevices()
        AppLog.d("DMBluetoothBackScanModule") { "bondedDevices:$resultList" }
        promise.resolve(BluetoothRNUtils.success(resultList))
    }

    /**
     * The promise is resolved once: either by checkCmd on a missing or undecodable command, or by
     * the helper's callback after sending.
     */
    @ReactMethod
    fun sendCmd(param: ReadableMap, promise: Promise) {
        checkCmd(param, promise) {
            BluetoothScanHelper.sendCmd(it) { success, msg ->
                AppLog.d("DMBluetoothBackScanModule") { "sendCmd:success:$success,msg:$msg" }
                promise.resolveData(success, msg)
            }
        }
    }

    /**
     * Same flow as sendCmd, but the bytes go to sendCmdAndRead. That callback's success flag and
     * msg are passed on through resolveData.
     */
    @ReactMethod
    fun sendCmdAndRead(param: ReadableMap, promise: Promise) {
        checkCmd(param, promise) {
            BluetoothScanHelper.sendCmdAndRead(it) { success, msg ->
                AppLog.d("DMBluetoothBackScanModule") { "sendCmdAndRead:success:$success,msg:$msg" }
                promise.resolveData(success, msg)
            }
        }
    }

    /**
     * The whole list is decoded into one byte array and sent through the same sendCmd path as a
     * single command; the log line also reads sendCmd.
     */
    @ReactMethod
    fun sendCmdList(param: ReadableMap, promise: Promise) {
        checkCmdList(param, promise) {
            BluetoothScanHelper.sendCmd(it) { success, msg ->
                AppLog.d("DMBluetoothBackScanModule") { "sendCmd:success:$success,msg:$msg" }
                promise.resolveData(success, msg)
            }
        }
    }

    /**
     * Always resolves {data: Boolean}. Below KITKAT, or when reading storage throws, the answer is
     * true, so JS gets a value on every path.
     */
    @ReactMethod
    fun getAutoReconnect(promise: Promise) {
        AppLog.d("DMBluetoothBackScanModule") { "getAutoReconnect" }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                val autoConnect = BtCom.storage.getAutoReconnect()
                AppLog.d("DMBluetoothBackScanModule") { "getAutoReconnect:$autoConnect" }
                val map = Arguments.createMap()
                map.putBoolean("data", autoConnect)
                promise.resolve(map)
            } else {
                val map = Arguments.createMap()
                map.putBoolean("data", true)
                promise.resolve(map)
            }
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            val map = Arguments.createMap()
            map.putBoolean("data", true)
            promise.resolve(map)
            AppLog.e("DMBluetoothBackScanModule") { e }
        }
    }

    /**
     * Below KITKAT the value is not stored. Failures are reported, and JS gets no result either
     * way.
     */
    @ReactMethod
    fun setAutoReconnect(value: Boolean) {
        AppLog.d("DMBluetoothBackScanModule") { "setAutoReconnect:$value" }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                BtCom.storage.setAutoReconnect(value)
            }
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            AppLog.e("DMBluetoothBackScanModule") { e }
        }
    }


    override fun getName(): String {
        return "DMBluetoothBackScanModule"
    }

    /**
     * 检查指令
     *
     * */
    private fun checkCmd(
        param: ReadableMap,
        promise: Promise,
        block: (cmdByteArray: ByteArray) -> Unit
    ) {
        // A missing or empty cmd resolves the promise with (false, "no cmd") before any decoding.
        val cmd = param.getStringSafely("cmd")
        if (cmd.isNullOrEmpty()) {
            AppLog.d("DMBluetoothBackScanModule") { "checkCmd,has no cmd,return" }
            promise.resolveResult(false, "no cmd")
            return
        }
        // type is only logged here and is not passed to the decoder.
        val type = param.getIntSafely("type", 0)
        // The map key is decompressionType and defaults to 0. That value is handed unchanged to
        // BytesUtils.decompressPrintCmd.
        val compressionType = param.getIntSafely("decompressionType", 0)
        AppLog.d("DMBluetoothBackScanModule") { "checkCmd:$cmd,type:$type,decompressionType:$compressionType" }
        val byteArray: ByteArray
        // Catching Throwable means any decode failure, including an Error, resolves the promise as
        // failed with the parse-error message rather than leaving this bridge method.
        try {
            byteArray = BytesUtils.decompressPrintCmd(cmd, compressionType)
        } catch (t: Throwable) {
            CollectionTryCatchInfo.collectCatchException(t)
            promise.resolveResult(false, "蓝牙指令解析出错")
            t.printStackTrace()
            return
        }
        // block runs only after decoding has succeeded, so on every path the promise is resolved
        // exactly once, here or above.
        block(byteArray)
    }

    /**
     * 检查指令
     *
     * */
    private fun checkCmdList(
        param: ReadableMap,
        promise: Promise,
        block: (cmdByteArray: ByteArray) -> Unit
    ) {
        // A null or empty cmdList gets the same (false, "no cmd") result as a missing single
        // command.
        val cmdList = param.getStringArraySafely("cmdList")
        if (cmdList == null || cmdList.isEmpty()) {
            AppLog.d("DMBluetoothBackScanModule") { "checkCmdList,has no cmd,return" }
            promise.resolveResult(false, "no cmd")
            return
        }
        val type = param.getIntSafely("type", 0)
        val compressionType = param.getIntSafely("decompressionType", 0)
        AppLog.d("DMBluetoothBackScanModule") { "checkCmdList:type:$type,decompressionType:$compressionType,cmd-size:${cmdList.size}" }
        val byteArray: ByteArray
        try {
            // Every entry is decoded together into one byte array, so the helper gets a single
            // buffer rather than one per command.
            byteArray = BytesUtils.decompressPrintCmdList(cmdList, compressionType)
        } catch (t: Throwable) {
            CollectionTryCatchInfo.collectCatchException(t)
            promise.resolveResult(false, "蓝牙指令解析出错")
            AppLog.e("DMBluetoothBackScanModule") { t }
            return
        }
        block(byteArray)
    }
}
