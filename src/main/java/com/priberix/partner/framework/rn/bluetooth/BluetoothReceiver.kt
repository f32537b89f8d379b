/*
 * Listens for adapter state broadcasts and, once Bluetooth has finished turning on or off, pushes
 * the current status through BluetoothRNUtils.emitStatus; intermediate states and other actions
 * are ignored.
 */
package com.priberix.partner.framework.rn.bluetooth

import com.priberix.partner.framework.page.rn.TAG
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.priberix.partner.framework.util.AppLog

/**
 * 蓝牙广播监听（主要监听蓝牙改变）
 */
class BluetoothReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        when (intent?.action) {
            BluetoothAdapter.ACTION_STATE_CHANGED -> {
                // ERROR is the fallback when the extra is missing, so such an intent matches
                // neither branch below and emits nothing.
                val blueState = intent.getIntExtra(
                    BluetoothAdapter.EXTRA_STATE,
                    BluetoothAdapter.ERROR
                )
                AppLog.d(TAG) { "onReceive-state:$blueState" }
                when (blueState) {
                    BluetoothAdapter.STATE_OFF -> {
                        // 监听蓝牙变化，改变其状态
                        BluetoothRNUtils.emitStatus(context)
                    }
                    BluetoothAdapter.STATE_ON -> {
                        // 监听蓝牙变化，改变其状态
                        BluetoothRNUtils.emitStatus(context)
                    }
                }
            }
        }
    }
}
