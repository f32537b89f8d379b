/*
 * Answers a Bluetooth pairing request by setting a fixed PIN on the given device. register()
 * creates and registers one receiver, which unregisters itself after handling the first pairing
 * request it receives.
 */
package com.priberix.btcom

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

class BoundBroadcastReceiver(var device: BtDevice, var pwd: String) : BroadcastReceiver() {

    companion object {
        @JvmStatic
        fun register(context: Context, device: BtDevice, pwd: String) {
            val filter = IntentFilter()
            filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST)
            context.registerReceiver(BoundBroadcastReceiver(device, pwd), filter)
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            BluetoothDevice.ACTION_PAIRING_REQUEST -> {
                device.btd.setPin(pwd.toByteArray())
                // For an ordered broadcast, this stops the request from reaching lower-priority
                // receivers.
                abortBroadcast()
                context?.unregisterReceiver(this)
            }
        }
    }
}
