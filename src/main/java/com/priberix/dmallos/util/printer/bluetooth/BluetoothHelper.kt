/*
 * Works with the default Bluetooth adapter: it switches the adapter on when it is off, and matches
 * bonded devices against caller-given entries keyed by MAC.
 */
package com.priberix.dmallos.util.printer.bluetooth

import android.bluetooth.BluetoothAdapter
import com.priberix.gacommon.log.GALog
import com.google.gson.Gson
import java.util.HashMap

object BluetoothHelper {
    /**
     * This is read once when the object first loads, while checkBluetoothOpen fetches the adapter
     * anew.
     */
    val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

    /**
     * 检查蓝牙的开启状态，未开启时尝试开启
     */
    fun checkBluetoothOpen(): Boolean {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (!bluetoothAdapter.isEnabled) {
            // Returns the result of enable, which only says whether turning the adapter on has
            // begun.
            return bluetoothAdapter.enable()
        }
        return true
    }

    /**
     * 获取用户已经配对的蓝牙
     * @param bluetoothInfoFromGalaxy    从galaxy返回的蓝牙信息
     */
    fun getConnectBluetooth(
        bluetoothInfoFromGalaxy: List<HashMap<String, String>>
    ): HashMap<String, String>? {
        val mBondedDevices = mBluetoothAdapter.bondedDevices
        GALog.Forest.d("配对的蓝牙" + Gson().toJson(mBondedDevices))
        for (item in mBondedDevices) {
            GALog.Forest.d("配对的蓝牙 ${item.name}")
            for (bindedDevice in bluetoothInfoFromGalaxy) {
                // The first bonded device whose address equals an entry's "mac" wins, and that
                // entry is changed in place to hold the device name.
                if (item.address == bindedDevice["mac"]) {
                    bindedDevice["name"] = item.name
                    return bindedDevice
                }
            }
        }
        return null
    }
}
