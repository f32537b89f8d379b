/*
 * Defines the contract that the BLE and SPP modes share. It covers setup with a BluetoothManager,
 * device lookup by MAC, status listener registration and starting and stopping scans.
 * IStatusChanged carries the scan events.
 */
package com.priberix.btcom.mode

import android.bluetooth.BluetoothManager

import com.priberix.btcom.BtDevice

interface IBtMode {

    fun getUuid(): String?
    fun init(manager: BluetoothManager)
    fun getDevice(mac: String): BtDevice?
    fun addStatusChangedListener(statuschanged: IStatusChanged)
    fun removeStatusChangedListener(statuschanged: IStatusChanged)
    fun listeners(): List<IStatusChanged>

    /**
     * 搜索
     */
    fun startScan(time: Int): Unit
    fun stopScan(): Unit

    /**
     * 一些状态
     */
    interface IStatusChanged {

        fun onScanSuccess(device: BtDevice)
        fun onScanFailed(): Unit
        fun onStartScan(): Unit
        fun onStopScan(): Unit
    }
}
