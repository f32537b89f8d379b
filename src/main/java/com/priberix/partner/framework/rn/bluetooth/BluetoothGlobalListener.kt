/*
 * Routes callbacks from each BtDevice passed to connectDevice into one shared listener. Connection
 * changes become status codes for the React Native side: 1 for a failed connection, 3 for
 * connected and 5 for disconnected. The same callbacks update BluetoothScanHelper.connectingDevice
 * and the auto-reconnect helper. Incoming data first goes to a one-shot callback registered by
 * listenOnce for the device address. Only when no such callback is found is the data broadcast
 * through BluetoothRNUtils.emitDataResult.
 */
package com.priberix.partner.framework.rn.bluetooth

import com.priberix.btcom.BtDevice
import com.priberix.partner.framework.util.AppLog

object BluetoothGlobalListener : BtDevice.IStatusChangeListener, BtDevice.IDataCallback {

    //连接设备
    //connect
    fun connectDevice(device: BtDevice, timeout: Int = 15, type: Int = 0) {
        device.setStatusListener(this)
        device.listen(this)
        device.timeout = timeout * 1000L
        device.type = type
        device.connect()
    }

    override fun onConnectFail(device: BtDevice) {
        AppLog.d("DMBluetoothBackScanModule") { "onConnectFail:[${device.device().address}]" }
        // A device without an address emits no status.
        val address = device.device()?.address ?: return
        BluetoothRNUtils.emitConnectStatus(address, 1)
    }

    override fun onConnectProgressUpdate(device: BtDevice, progress: Int) {
    }

    override fun onConnected(device: BtDevice) {
        AppLog.d("DMBluetoothBackScanModule") { "onConnected:[${device.device().address}]" }
        val address = device.device()?.address ?: return
        BluetoothRNUtils.emitConnectStatus(address, 3)
        // The connected device is recorded and any pending auto-reconnect is cancelled.
        // onDisconnected clears the record and rechecks auto-reconnect.
        BluetoothScanHelper.connectingDevice = device
        BluetoothReconnectHelper.cancelAutoReconnect()
    }

    //单次监听回调队列
    private val dataCallbacks: CounterMap<String, BtDevice.IDataCallback> = CounterMap()

    override fun onData(device: BtDevice, data: String) {
        AppLog.d("DMBluetoothBackScanModule") { "onData:[${device.device().address}],data:$data" }
        //单次监听回调
        val callback = dataCallbacks.take(device.device().address)
        if (null != callback) {
            callback.onData(device, data)
            AppLog.d("DMBluetoothBackScanModule") { "fit listenOnce,return" }
            return
        }
        //消息回调
        BluetoothRNUtils.emitDataResult(BluetoothScanHelper.context, data)
    }

    override fun onDisconnected(device: BtDevice) {
        AppLog.d("DMBluetoothBackScanModule") { "onDisconnected:[${device.device().address}]" }
        val address = device.device()?.address ?: return
        BluetoothRNUtils.emitConnectStatus(address, 5)
        BluetoothScanHelper.connectingDevice = null
        BluetoothReconnectHelper.checkAutoReconnect()
    }

    /**
     * listen(this) keeps this object as the device's data callback, so onData can dispatch to the
     * callback stored for this address.
     */
    fun listenOnce(device: BtDevice, callback: BtDevice.IDataCallback) {
        dataCallbacks.put(device.device().address, callback)
        device.listen(this)
    }

    fun removeListenOnce(device: BtDevice) {
        // take is called only for its effect on the map, and its result is ignored.
        dataCallbacks.take(device.device().address)
    }

}
