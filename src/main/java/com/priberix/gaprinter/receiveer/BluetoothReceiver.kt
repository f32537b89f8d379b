/*
 * Turns Bluetooth system broadcasts into BluetoothConnectStateEvent posts on the default EventBus
 * and logs each action. The three ACL broadcasts are only logged and post nothing. Adapter changes
 * post 3 for off and 4 for on. Bond changes post 0 for bonded, 1 for bonding and 2 for any other
 * state. Subscribers therefore learn adapter and pairing state, not link state, and codes 0 to 4
 * must stay distinct for them to tell cases apart.
 */
package com.priberix.gaprinter.receiveer

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.priberix.dmallos.util.printer.eventmodel.BluetoothConnectStateEvent
import com.priberix.gacommon.log.GALog
import de.greenrobot.event.EventBus

class BluetoothReceiver:BroadcastReceiver(){

    val log = GALog(BluetoothReceiver::class.java)
    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action

        log.debug("收到蓝牙变化 action: $action")

        when (action){

            BluetoothDevice.ACTION_ACL_CONNECTED ->{
                log.debug("蓝牙已连接")
            }
            BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                log.debug("蓝牙已断开")
            }
            BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED -> {
                log.debug("蓝牙断开请求")
            }
            BluetoothAdapter.ACTION_STATE_CHANGED -> {
                // 当蓝牙状态改变的时候获得的通知广播
                val state = intent!!.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)

                when (state) {
                    BluetoothAdapter.STATE_OFF -> {
                        EventBus.getDefault().post(BluetoothConnectStateEvent(3,"本机蓝牙处于关闭状态"))
                        log.debug("本机蓝牙处于关闭状态")
                    }

                    BluetoothAdapter.STATE_ON -> {
                        log.debug("本机蓝牙已打开")
                        EventBus.getDefault().post(BluetoothConnectStateEvent(4,"本机蓝牙已打开"))
                    }
                }
            }
            BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                // A missing bond state reads as -1 and, like BOND_NONE, falls to the else branch,
                // posting code 2.
                val bondState = intent!!.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1)

                // The device is used only for its address in event and log text.
                val device: BluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)

                when (bondState) {
                    BluetoothDevice.BOND_BONDED ->{
                        EventBus.getDefault().post(BluetoothConnectStateEvent(0,"蓝牙已连接到设备:${device?.address}"))
                        log.debug("蓝牙已连接到设备:${device?.address}")
                    }


                    BluetoothDevice.BOND_BONDING -> {
                        EventBus.getDefault().post(BluetoothConnectStateEvent(1,"蓝牙正在连接:${device?.address}"))
                        log.debug("蓝牙正在连接:${device?.address}")
                    }

                    else -> {
                        EventBus.getDefault().post(BluetoothConnectStateEvent(2,"蓝牙未连接设备失败，请确认打印机已处于开机状态"))
                        log.debug("蓝牙未连接设备失败，请确认打印机已处于开机状态")
                    }

                }
            }
        }
    }
}
