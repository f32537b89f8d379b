/*
 * Implements the BLE scanning mode. init must run before getDevice or any scan, because it sets
 * the adapter that both of them use. Scan results go to a BleScanCallback built with this mode,
 * and devices are wrapped as BleDevice.
 */
package com.priberix.btcom.mode

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context

import com.priberix.btcom.BtDevice
import com.priberix.btcom.mode.ble.BleDevice
import com.priberix.btcom.mode.ble.BleScanCallback

class BtBle(context: Context, private val uuid: String? = null) : IBtMode {

    var context: Context = context
    var statuschangeds: ArrayList<IBtMode.IStatusChanged> = arrayListOf()

    private lateinit var manager: BluetoothManager
    private lateinit var adapter: BluetoothAdapter

    override fun addStatusChangedListener(statuschanged: IBtMode.IStatusChanged) {
        statuschangeds.add(statuschanged)
    }

    override fun getDevice(mac: String): BtDevice {
        val device = adapter.getRemoteDevice(mac)
        return BleDevice(context, this, device)
    }

    override fun getUuid(): String? {
        return uuid
    }

    override fun init(manager: BluetoothManager) {
        this.manager = manager
        adapter = this.manager.adapter
    }

    override fun listeners(): List<IBtMode.IStatusChanged> {
        return statuschangeds
    }

    override fun removeStatusChangedListener(statuschanged: IBtMode.IStatusChanged) {
        statuschangeds.remove(statuschanged)
    }

    /**
     * Built once at construction, so the same callback is reinitialized and reused for every scan
     * and stop.
     */
    private val scanCallback: BleScanCallback = BleScanCallback(this.context, this)

    override fun startScan(time: Int) {
        scanCallback.init()
        // No scan starts when the adapter returns no LE scanner, for example while Bluetooth is
        // off.
        adapter.bluetoothLeScanner?.startScan(scanCallback)
    }

    override fun stopScan() {
        adapter.bluetoothLeScanner?.stopScan(scanCallback)
    }
}
