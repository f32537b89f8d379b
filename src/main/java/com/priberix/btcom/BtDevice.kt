/*
 * Abstract base for one Bluetooth device connection. It wraps a BluetoothDevice, handles bonding,
 * and runs a connect, timeout and disconnect flow whose transport subclasses supply through
 * doConnect, isConnected, sendData and postData. connect starts a timeout coroutine. Subclasses
 * report results through onConnected or onDisconnected, which cancel that timer, persist state via
 * BtCom and notify the status listener. Received text passed to onData goes to the callback set by
 * listen.
 */
package com.priberix.btcom

import android.bluetooth.BluetoothDevice
import android.content.Context

import com.priberix.btcom.mode.ISenderCallback
import com.priberix.burycode.CollectionTryCatchInfo

import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@OptIn(DelicateCoroutinesApi::class)
abstract class BtDevice(var btd: BluetoothDevice) {
    private var statusListener: IStatusChangeListener? = null
    private var dataCallback: IDataCallback? = null
    /**
     * Connect timeout in milliseconds; a value of zero or less makes connect start no timeout
     * task.
     */
    var timeout = 1000L * 15 // 15s
    var timeoutTask: Job? = null
    var extraObj: Any? = null
    var type = 0
    /**
     * Set by disconnect and cleared by onConnected, so onDisconnected can record whether the drop
     * was requested.
     */
    private var disconnectManually = false
    /**
     * Set by onConnectFail so that the onDisconnected caused by its own disconnect call skips
     * saving and notifying.
     */
    private var disconnectByTimeout = false

    open fun device() = btd

    /**
     * 认证蓝牙: 手动弹出配对窗口，在配对广播强制自动配对
     * @param context 上下文
     * @param pwd 配对密码
     * **/
    fun autoBound(context: Context, pwd: String) {
        btd.createBond()
        // The receiver gets this device and pwd so the pairing broadcast can complete the bond
        // started above.
        BoundBroadcastReceiver.register(context, this, pwd)
    }

    /** 蓝牙配对 **/
    open fun bound() = btd.createBond()

    /** 蓝牙配对状态 [BluetoothDevice.BOND_NONE] [BluetoothDevice.BOND_BONDING] [BluetoothDevice.BOND_BONDED] **/
    open fun boundStatus() = btd.bondState

    /** 取消蓝牙配对 **/
    open fun unbound(): Boolean {
        var result = false
        try {
            // removeBond is looked up and invoked by reflection; any exception leaves the result
            // false.
            val m = btd.javaClass.getMethod("removeBond")
            result = m.invoke(btd) as Boolean
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()
        }
        return result
    }

    /** 连接 **/
    open fun connect() {
        if (isConnected()) return
        // Cancels any earlier timer so only one timeout is pending per attempt.
        timeoutTask?.cancel()
        val time = timeout
        if (time > 0) {
            timeoutTask = GlobalScope.launch(Dispatchers.IO) {
                delay(time)
                // Runs only if nothing cancelled the job within the captured time, e.g. 15000 ms
                // with the default.
                onConnectFail()
            }
        }
        // Clears a flag left over from an earlier failed attempt, which would otherwise swallow
        // the next real disconnect.
        disconnectByTimeout = false
        doConnect()
    }

    /** 实际连接方法 **/
    protected abstract fun doConnect()

    open fun onConnected() {
        BtCom.saveDevicesAddress(this)
        timeoutTask?.cancel()
        statusListener?.onConnected(this)
        disconnectManually = false
    }

    open fun onConnectFail() {
        statusListener?.onConnectFail(this)
        // The flag must be set before disconnect so the resulting onDisconnected returns early.
        disconnectByTimeout = true
        timeoutTask?.cancel()
        disconnect()
    }

    abstract fun isConnected(): Boolean

    open fun onDisconnected() {
        timeoutTask?.cancel()
        // The timeout flag is consumed once; the listener already got onConnectFail.
        if (disconnectByTimeout){
            disconnectByTimeout = false
            return
        }
        BtCom.saveDisconnectedDevice(this.device().address, disconnectManually)
        statusListener?.onDisconnected(this)
    }

    open fun disconnect() {
        // Overrides should call super so the flag is set and the timer cancelled.
        disconnectManually = true
        timeoutTask?.cancel()
    }

    /** 发送数据 **/
    abstract fun sendData(msg: ByteArray): Boolean

    /** 投递数据**/
    abstract fun postData(msg: ByteArray, callback: ISenderCallback?)

    open fun listen(callback: IDataCallback?) {
        this.dataCallback = callback
    }

    /** 设置连接状态监听 **/
    open fun setStatusListener(statusListener: IStatusChangeListener?) {
        this.statusListener = statusListener
    }

    open fun onData(data: String) {
        dataCallback?.onData(this, data)
    }

    interface IStatusChangeListener {
        /** 连接成功 **/
        fun onConnected(device: BtDevice)

        /** 连接失败 **/
        fun onConnectFail(device: BtDevice)

        /** 连接中进度 [progress] **/
        fun onConnectProgressUpdate(device: BtDevice, progress: Int)

        /** 断开连接 **/
        fun onDisconnected(device: BtDevice)
    }

    fun interface IDataCallback {
        /** [data] 收到的数据 **/
        fun onData(device: BtDevice, data: String)
    }
}
