/*
 * Implements classic Bluetooth discovery for a fixed service UUID. init stores the adapter and
 * registers an SppStateReceiver bound to this mode, so it must run before getDevice, startScan or
 * stopScan. Devices are wrapped as SppDevice.
 */
package com.priberix.btcom.mode

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context

import com.priberix.btcom.BtDevice
import com.priberix.btcom.mode.spp.SppDevice
import com.priberix.btcom.mode.spp.SppStateReceiver

open class BtSpp(context: Context, private val uuid: String) : IBtMode {
    var context: Context = context

    var statuschangeds: ArrayList<IBtMode.IStatusChanged> = arrayListOf()
    internal lateinit var manager: BluetoothManager
    internal lateinit var adapter: BluetoothAdapter
    internal lateinit var receiver: SppStateReceiver

    override fun getUuid(): String? = uuid

    override fun addStatusChangedListener(statuschanged: IBtMode.IStatusChanged) {
        statuschangeds.add(statuschanged)
    }

    override fun getDevice(mac: String): BtDevice {
        val device = adapter.getRemoteDevice(mac)
        return SppDevice(this, device)
    }

    override fun init(manager: BluetoothManager) {
        this.manager = manager
        this.adapter = this.manager.adapter
        receiver = SppStateReceiver.registerRec(context, this)

    }

    override fun listeners(): List<IBtMode.IStatusChanged> {
        return statuschangeds
    }

    override fun removeStatusChangedListener(statuschanged: IBtMode.IStatusChanged) {
        statuschangeds.remove(statuschanged)
    }

    /**
     * Returns early while discovery is already running, so the receiver is not reset in the middle
     * of a discovery. Otherwise it resets the receiver first and then starts discovery.
     */
    override fun startScan(count: Int) {
        if (adapter.isDiscovering) {
            return
        }
        receiver.init()

        adapter.startDiscovery()
    }

    override fun stopScan() {
        adapter.cancelDiscovery()
    }
}
