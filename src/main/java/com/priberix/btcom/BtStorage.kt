/*
 * Persists known Bluetooth devices and connection history in a private SharedPreferences file. It
 * keeps the device list as JSON, the last connected address, the last disconnected address with
 * its manual flag, and an auto-reconnect flag. devices is an in-memory cache that loadDevices
 * fills on demand. saveDevices and removeDeviceAddress change that cache and then rewrite the
 * JSON. Saving a connected device clears the last-disconnected record.
 */
package com.priberix.btcom

import android.content.Context
import android.content.SharedPreferences

import com.priberix.burycode.CollectionTryCatchInfo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

private const val TAG_DEVICES = "BLUETOOTH DEVICES"

private const val Devices_Latest = "BLUETOOTH_DEVICES_latest"
private const val Devices_Latest_Disconnected = "BLUETOOTH_latest_disconnected"
private const val Devices_Latest_Disconnected_State = "BLUETOOTH_latest_disconnected_state"
private const val Devices_Auto_Reconnect = "BLUETOOTH_auto_reconnect"

private const val Devices_Type = "BLUETOOTH_DEVICES_type"


class BtStorage(context: Context) {
    private var preferences: SharedPreferences =
        context.getSharedPreferences("priberix.btcom.BtStorage", Context.MODE_PRIVATE)
    /**
     * Cache of the stored list; it is reloaded from preferences only while it is empty.
     */
    private val devices: MutableList<BtDeviceStorage> = mutableListOf()

    /**
     * A serialization error yields an empty string, which callers then store as is.
     */
    private fun toJson(devices: Any): String {
        return try {
            Gson().toJson(devices)
        } catch (t: Throwable) {
            CollectionTryCatchInfo.collectCatchException(t)
            t.printStackTrace()
            ""
        }
    }

    /**
     * Any parse error yields an empty list, so a corrupt entry reads as no devices.
     */
    private fun fromJson(json: String): List<BtDeviceStorage> {
        return try {
            val listType = TypeToken.getParameterized(List::class.java, BtDeviceStorage::class.java).type
            Gson().fromJson<List<BtDeviceStorage>>(json, listType)
        } catch (t: Throwable) {
            CollectionTryCatchInfo.collectCatchException(t)
            t.printStackTrace()
            listOf()
        }
    }

    /**
     * Only String and Boolean values are written; any other type is ignored without error.
     */
    fun putValue(key: String, value: Any) {
        when (value) {
            is String ->
                preferences
                    .edit()
                    .putString(key, value)
                    .apply()

            is Boolean -> preferences
                .edit()
                .putBoolean(key, value)
                .apply()


            else -> return
        }
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return preferences.getBoolean(key, defValue)
    }

    fun getString(key: String): String? {
        // A missing key returns an empty string, which is why callers test isNullOrEmpty.
        return preferences.getString(key, "")
    }

    fun remove(key: String) {
        preferences.edit().remove(key).apply()
    }

    /**
     * Auto-reconnect defaults to true until it is explicitly set.
     */
    fun getAutoReconnect() = getBoolean(Devices_Auto_Reconnect, true)

    fun setAutoReconnect(value: Boolean) {
        putValue(Devices_Auto_Reconnect, value)
    }

    fun removeDeviceAddress(address: String): Boolean {
        // loadDevices returns the same devices list, so this index is valid for removeAt below.
        val index = loadDevices().indexOfFirst { it.uuid == address }
        if (index >= 0) {
            devices.removeAt(index)
            // An emptied list removes the key rather than storing an empty JSON array.
            if (devices.isEmpty()) {
                remove(Devices_Type)
            } else putValue(Devices_Type, toJson(devices))
            // Latest pointers that name the removed address are cleared as well.
            if (getLatestDeviceAddress() == address) {
                remove(Devices_Latest)
            }
            if (getLatestDisconnectedDeviceAddress() == address) {
                remove(Devices_Latest_Disconnected)
                remove(Devices_Latest_Disconnected_State)
            }
            return true
        }
        return false
    }

    fun loadDevices(): List<BtDeviceStorage> {
        if (devices.isEmpty()) {
            val temp = getString(Devices_Type)
            if (!temp.isNullOrEmpty()) {
                devices.addAll(fromJson(temp))
            }
        }
        return devices
    }

    fun getLatestDeviceAddress(): String? {
        return getString(Devices_Latest)
    }

    fun getLatestDevice(): BtDeviceStorage? {
        val address = getLatestDeviceAddress()
        if (address.isNullOrEmpty()) return null
        // Fills the cache before searching it.
        loadDevices()
        return devices.find { it.uuid == address }
    }

    fun getLatestDisconnectedDeviceAddress(): String? {
        return getString(Devices_Latest_Disconnected)
    }

    fun getLatestDisconnectManually(defValue: Boolean) =
        getBoolean(Devices_Latest_Disconnected_State, defValue)

    fun saveDevices(address: String, type: Int) {
        // Upsert: saveDevices("AA", 2) then saveDevices("AA", 3) leaves a single entry for AA with
        // type 3.
        val device = loadDevices().find { it.uuid == address } ?: BtDeviceStorage().also {
            devices.add(it)
        }
        device.uuid = address
        device.type = type

        putValue(Devices_Type, toJson(devices))
        putValue(Devices_Latest, address)
        // A fresh connection supersedes the last-disconnected record and its manual flag.
        remove(Devices_Latest_Disconnected)
        remove(Devices_Latest_Disconnected_State)
    }

    fun saveDisconnectedDevice(address: String, disconnectManually: Boolean) {
        putValue(Devices_Latest_Disconnected, address)
        putValue(Devices_Latest_Disconnected_State, disconnectManually)
    }
}
