/*
 * Turns classic discovery broadcasts into BtSpp listener callbacks. Discovery start and finish map
 * to onStartScan and onStopScan. Each found device whose name is not yet listed becomes an
 * SppDevice passed to onScanSuccess. registerRec builds a receiver, registers it for these three
 * actions and returns it. The name list lasts until init clears it. Each broadcast is handled in
 * its own MainScope coroutine.
 */
package com.priberix.btcom.mode.spp

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.priberix.btcom.mode.BtSpp
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class SppStateReceiver(var mode: BtSpp) : BroadcastReceiver() {
    var devices = ArrayList<String>()

    companion object {
        @JvmStatic
        fun registerRec(context: Context, mode: BtSpp) = SppStateReceiver(mode).apply {
            IntentFilter().apply {
                addAction(BluetoothDevice.ACTION_FOUND)
                addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
                addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
            }.let {
                context.registerReceiver(this@apply, it)
            }
        }
    }

    fun init() = devices.clear()

    override fun onReceive(context: Context, intent: Intent) {

        MainScope().launch {
            when (intent.action) {
                BluetoothDevice.ACTION_FOUND -> {
                    (intent.getParcelableExtra<BluetoothDevice?>(BluetoothDevice.EXTRA_DEVICE)
                            ?.run {
                                // The dedup key is the name, not the address, so a second device
                                // with an already listed name is never reported.
                                if (devices.contains(name)) {
                                    return@launch
                                } else {
                                    devices.add(name)
                                }
                                // The device is fetched again from the adapter by address, falling
                                // back to the instance in the intent if that gives null.
                                mode.adapter.getRemoteDevice(address) ?: this
                            })
                            ?.apply {
                                mode.listeners().forEach {
                                    it.onScanSuccess(SppDevice(mode, this))
                                }
                            }
                }

                BluetoothAdapter.ACTION_DISCOVERY_STARTED -> {
                    mode.listeners().forEach {
                        it.onStartScan()
                    }
                }

                BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                    mode.listeners().forEach {
                        it.onStopScan()
                    }
                }
            }
        }
    }
}
