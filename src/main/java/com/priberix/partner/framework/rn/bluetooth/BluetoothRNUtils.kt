/*
 * Builds React Native WritableMap payloads for Bluetooth events and sends them to the top page
 * through GlobalMessageUtils.sendTopPageMessage, each under its own event name. Received device
 * data takes a different path: it is sent as an Android broadcast Intent instead of a bridge
 * message. The builder methods define the payload shapes. Success values sit under data, and
 * device lists become arrays of maps. The common device list is wrapped one level deeper under
 * content, and errors sit under error.message.
 */
package com.priberix.partner.framework.rn.bluetooth

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.os.Build
import com.priberix.partner.framework.page.rn.GlobalMessageUtils
import com.priberix.partner.framework.util.AppLog
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

object BluetoothRNUtils {

    /**
     * The shown callers pass the device address as uuid and one of the status codes 1, 3 or 5.
     */
    fun emitConnectStatus(uuid: String, status: Int) {
        val map = Arguments.createMap().apply {
            putInt("status", status)
            putString("uuid", uuid)
        }
        GlobalMessageUtils.sendTopPageMessage(map, "galleon.anchor.Bluetooth_connect_status")
        AppLog.d("DMBluetoothBackScanModule") { "emitConnectStatus:$status" }
    }

    //发射一条消息
    fun emitDataResult(context: Context?, data: String) {
        //发射广播
        if (null == context) return
        // When context is null the data is dropped silently with no broadcast and no log. The
        // broadcast carries the trimmed data, while the log below records it untrimmed.
        Intent("com.priberix.bluetooth.scanner").apply {
            putExtra("data", data.trim())
        }.run {
            context.sendBroadcast(this)
        }

        AppLog.d("DMBluetoothBackScanModule") { "emitDataResult:$data" }
    }

    //发射蓝牙设备列表
    fun emitDevices(devices: List<RNBtDevice>) {
        GlobalMessageUtils.sendTopPageMessage(success(devices), "galleon.anchor.Bluetooth_devices")
        AppLog.d("DMBluetoothBackScanModule") { "emitDevices:${devices.joinToString()}" }
    }

    //发射蓝牙设备列表
    fun emitDevicesCommon(devices: List<RNBtCommonDevice>, msg2RN:String) {
        val map = successCommon(devices)
        GlobalMessageUtils.sendTopPageMessage(map, msg2RN)
        AppLog.d("DMBluetoothBackScanModule"){"emitDevicesCommon map:$map"}
        AppLog.d("DMBluetoothBackScanModule") { "emitDevicesCommon:${devices.joinToString()}" }
    }

    //发射蓝牙扫描状态
    fun emitScanStatus(status: Int) {
        val map = Arguments.createMap().apply {
            putInt("status", status)
        }
        GlobalMessageUtils.sendTopPageMessage(map, "galleon.anchor.Bluetooth_scan_status")
        AppLog.d("DMBluetoothBackScanModule") { "emitScanStatus:$status" }
    }

    //发射蓝牙状态
    fun emitStatus(context: Context) {
        // Below API level 19, checkStatus is never called and the fixed code 2 is sent in its
        // place.
        val code = if (Build.VERSION.SDK_INT >= 19) {
            BluetoothScanHelper.checkStatus(context)
        } else {
            AppLog.d("DMBluetoothBackScanModule") { "emitStatus:sdk not fit" }
            2
        }
        val map = Arguments.createMap().apply {
            putInt("data", code)
        }
        GlobalMessageUtils.sendTopPageMessage(map, "galleon.anchor.Bluetooth_status")
        AppLog.d("DMBluetoothBackScanModule") { "emitStatus:$code" }
    }

    fun success(): WritableMap {
        return Arguments.createMap().apply {
            putBoolean("data", true)
        }
    }

    fun success(data: String): WritableMap {
        return Arguments.createMap().apply {
            putString("data", data)
        }
    }

    /**
     * Each device becomes a map of name, uuid and type in the array under data. An empty list
     * yields an empty array, not a missing key.
     */
    fun success(data: List<RNBtDevice>): WritableMap {
        val array = Arguments.createArray()
        for (bean in data) {
            val m = Arguments.createMap()
            m.putString("name", bean.name)
            m.putString("uuid", bean.uuid)
            m.putInt("type", bean.type)
            array.pushMap(m)
        }
        return Arguments.createMap().apply {
            putArray("data", array)
        }
    }

    fun successCommon(data: List<RNBtCommonDevice>): WritableMap {
        val array = Arguments.createArray()
        for (bean in data) {
            val m = Arguments.createMap()
            m.putString("name", bean.name)
            m.putString("uuid", bean.uuid)
            // connect must be non-null for every device. The !! throws NullPointerException on the
            // first null value, so no payload is built or sent.
            m.putInt("connect", bean.connect!!)
            array.pushMap(m)
        }
        val result = Arguments.createMap()
        val content = Arguments.createMap().apply {
            putArray("data", array)
        }
        // Unlike success, the array ends up nested as content → data → [...], so RN must read it
        // one level deeper.
        result.putMap("content", content)
        return result
    }

    /**
     * Produces a map whose error entry holds the message, e.g. error("x") gives error.message =
     * "x".
     */
    fun error(message: String): WritableMap {
        val errorMap = Arguments.createMap().apply {
            putString("message", message)
        }
        return Arguments.createMap().apply {
            putMap("error", errorMap)
        }
    }

    fun transformRNBtDevice(device: BluetoothDevice, type: Int): RNBtDevice {
        // A null or empty name is sent as an empty string, so RN always receives a string name
        // alongside the address.
        val name = device.name
        if (name.isNullOrEmpty()) {
            AppLog.d("DMBluetoothBackScanModule") { "transformRNBtDevice:device name is null:[${device.address}]" }
            return RNBtDevice("", device.address, type)
        }
        return RNBtDevice(name, device.address, type)
    }

}
