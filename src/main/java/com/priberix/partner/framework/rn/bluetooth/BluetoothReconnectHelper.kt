/*
 * Schedules one automatic reconnection attempt to the most recently used device.
 * checkAutoReconnect launches a background job that waits, asks startReconnect to begin a scan,
 * and then stops everything after a timeout. doReconnect receives scanned devices and connects
 * only the one whose address matches the remembered target. connectJob and addressToConnect are
 * shared between these calls, and cancelAutoReconnect clears both.
 */
package com.priberix.partner.framework.rn.bluetooth

import com.priberix.partner.framework.page.rn.TAG
import android.os.Build

import com.priberix.btcom.BtCom
import com.priberix.btcom.BtDevice
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.partner.framework.util.AppLog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 自动重连辅助类
 * - 目标：在需要自动重连的场景下，自动连接
 */
object BluetoothReconnectHelper {

    /**
     * Active only while an attempt is pending or scanning, which is how overlapping attempts are
     * rejected.
     */
    private var connectJob: Job? = null
    /**
     * Set only when a scan starts; until then doReconnect ignores every device.
     */
    private var addressToConnect: String? = null
    /**
     * 连接上次链接过的设备的超时时间
     */
    private const val CONNECT_TIMEOUT = 120_000L

    /**
     * 判断是否需要开始重连
     */
    @JvmStatic
    fun checkAutoReconnect() {
        // 低于5.0不支持
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return
        // 当前是否为连接中，是则不执行
        if (connectJob?.isActive == true) {
            AppLog.d(TAG) { "BluetoothReconnectHelper-connecting,return" }
            return
        }
        val job = GlobalScope.launch(Dispatchers.IO) {
            // 延迟3s重连，可取消，有时间进入界面主动触发回连
            delay(3_000)
            val status = try {
                startReconnect()
            } catch (e: Exception) {
                CollectionTryCatchInfo.collectCatchException(e)
                AppLog.e(TAG) { e }
                // 发生异常，按未启动扫描处理
                false
            }
            // A started scan gets CONNECT_TIMEOUT (120 000 ms) for doReconnect to find the device;
            // otherwise cleanup happens at once.
            if (status) {
                // 成功启动扫描，延迟指定时间，停止扫描，
                delay(CONNECT_TIMEOUT)
                AppLog.d(TAG) { "BluetoothReconnectHelper-timeout,stopScan" }
            }
            // This cancels this same job, but cancellation only marks it, so the non-suspending
            // stopScan after it still runs.
            cancelAutoReconnect()
        }
        connectJob = job
    }

    /**
     * 启动重连
     */
    private fun startReconnect(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return false
        // Checks run in order; an existing connection, disabled auto-reconnect, a missing saved
        // address or a manual disconnect each skip scanning and return false.
        when {
            // 当前设备连接数大于0，不扫描
            BtCom.getConnectedDevices().isNotEmpty() -> {
                AppLog.d(TAG) { "BluetoothReconnectHelper-has connected device,return" }
            }
            // 不需要自动重连，直接返回
            !BtCom.storage.getAutoReconnect() -> {
                AppLog.d(TAG) { "BluetoothReconnectHelper-autoConnect is not enable,return" }
            }
            else -> {
                val latestAddress = BtCom.storage.getLatestDeviceAddress()
                if (latestAddress.isNullOrEmpty()) {
                    AppLog.d(TAG) { "BluetoothReconnectHelper-latestAddress is null,return" }
                } else if (!BtCom.storage.getLatestDisconnectManually(false)) {
                    // 没有手动主动断开，开始扫描
                    addressToConnect = latestAddress
                    // 清空设备列表
                    BluetoothScanHelper.clearDevices()
                    // The target is set and the device list cleared before scanning, so this
                    // scan's results are matched against it.
                    BtCom.startScan(30)
                    AppLog.d(TAG) { "BluetoothReconnectHelper-startScan" }
                    return true
                } else {
                    AppLog.d(TAG) { "BluetoothReconnectHelper-disconnectManually,return" }
                }
            }
        }
        return false
    }

    /**
     * 停止自动重连
     */
    fun cancelAutoReconnect() {
        addressToConnect = null
        connectJob?.cancel()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return
        BtCom.stopScan()
        AppLog.d(TAG) { "BluetoothReconnectHelper-stopScan" }
    }

    /**
     * 处理重连
     */
    fun doReconnect(device: BtDevice) {
        // 低于5.0不支持
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return
        device.device().address.let { address ->
            if (address == addressToConnect) {
                // The type comes from the app's linked device with the same address, or 0 if none
                // matches.
                val deviceType = BtCom.appLinkedDevices().firstOrNull {
                    it.device().address == addressToConnect
                }?.type ?: 0
                BluetoothGlobalListener.connectDevice(device, 0, deviceType)
            }
        }
    }
}
