/*
 * Wraps a Bluetooth device for BLE use. doConnect stops scanning, tears down any existing GATT and
 * opens a new one whose BleConnectCallback later sets characteristicForSend. postData hands bytes
 * to BleSender. sendData starts a reliable write, which the callback commits and then reports to
 * that sender. Connection state is taken from BtCom rather than kept here.
 */
package com.priberix.btcom.mode.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import android.os.Build

import com.priberix.btcom.BtCom
import com.priberix.btcom.BtDevice
import com.priberix.btcom.Log
import com.priberix.btcom.mode.IBtMode
import com.priberix.btcom.mode.ISenderCallback

@SuppressLint("NewApi")
class BleDevice(context: Context, mode: IBtMode, device: BluetoothDevice)
    : BtDevice(device) {

    var context: Context = context
    var mode: IBtMode = mode
    var device: BluetoothDevice = device

    var sender = BleSender(this)


    /**
     * After the base disconnect, it disconnects the GATT and cancels pending sends. It then drops
     * the reference, so the next doConnect opens a fresh connection.
     */
    override fun disconnect() {
        super.disconnect()
        if (conn != null) {
            conn?.disconnect()
        }
        sender.cancel()
        conn = null
    }


    /**
     * Synchronized so that two concurrent connects cannot both replace conn. BtCom.isAutoConnect
     * is passed as autoConnect.
     */
    @Synchronized
    override fun doConnect() {

        mode.stopScan()
        if (conn != null) {

            conn?.disconnect()
        }

        if (conn != null) {
            conn?.close()
        }
        // From API level 23 onward the LE transport is requested explicitly; older levels use the
        // overload without a transport.
        conn = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            btd.connectGatt(context, BtCom.isAutoConnect, BleConnectCallback(this, sender), BluetoothDevice.TRANSPORT_LE)
        else
            btd.connectGatt(context, BtCom.isAutoConnect, BleConnectCallback(this, sender))
    }

    override fun isConnected(): Boolean {
        return BtCom.getConnectionState(device) == BluetoothGatt.STATE_CONNECTED
    }

    override fun postData(msg: ByteArray, callback: ISenderCallback?) {
        sender.send(msg, callback)
    }


    var characteristicForSend: BluetoothGattCharacteristic? = null

    var conn: BluetoothGatt? = null

    /**
     * True only once a GATT exists and discovery has chosen a send characteristic.
     */
    fun isReadyForSend(): Boolean {
        if (conn != null && characteristicForSend != null) {
            return true
        }
        return false
    }

    /**
     * Returns false without writing when conn is null. A refused write is logged and returned as
     * false.
     */
    override fun sendData(msg: ByteArray): Boolean {
        conn?.beginReliableWrite()
        characteristicForSend?.setValue(msg)
        val result = conn?.writeCharacteristic(characteristicForSend) ?: false
        if (!result) {
            Log.e("sendData-writeCharacteristic-fail")
        }
        return result
    }
}
