/*
 * Keeps one shared Bluetooth scan and connection state for a React Native bridge. `init` registers
 * a state receiver and a status listener with `BtCom`. Scan results then flow through that
 * listener into `scanDevices` and `addressList`, are pushed to the JS side through
 * `BluetoothRNUtils`, and are offered to `BluetoothReconnectHelper`. `connectDevice` resolves an
 * id from the scan list, then from the app-linked list, and hands the device to
 * `BluetoothGlobalListener`. Both send methods go through `sendCmdCheck`, which requires
 * `connectingDevice` to be set and connected. Most entry points return early below API 19.
 */
package com.priberix.partner.framework.rn.bluetooth

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.ContextCompat
import com.priberix.btcom.BtCom
import com.priberix.btcom.BtDevice
import com.priberix.btcom.mode.IBtMode
import com.priberix.btcom.mode.ISenderCallback
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.partner.framework.permission.PagePermissionInterceptor
import com.priberix.partner.framework.util.AppLog
import java.lang.ref.WeakReference
import kotlin.jvm.JvmStatic

object BluetoothScanHelper {

    /**
     * Held weakly so this singleton does not keep the context alive; the `context` getter returns
     * null once it has been collected or before `init` runs.
     */
    private var sReference: WeakReference<Context>? = null
    /**
     * Kept in discovery order and emitted whole to JS on every new result; `addressList` mirrors
     * its addresses for duplicate checks, and `clearDevices` empties both together.
     */
    val scanDevices = ArrayList<BtDevice>()
    val addressList = HashSet<String>()
    /**
     * Target of `sendCmd` and `sendCmdAndRead`, and disconnected before any new connect;
     * `disconnectDevice` resets it to null.
     */
    var connectingDevice: BtDevice? = null
    val context: Context?
        get() = sReference?.get()


    /**
     * Matches on address against this scan's results first, then against
     * `BtCom.appLinkedDevices()`, so a linked device can be connected without being rescanned;
     * returns null below API 19 or when neither list matches.
     */
    private fun findDevice(id: String): BtDevice? {
        if (Build.VERSION.SDK_INT < 19) {
            AppLog.d("DMBluetoothBackScanModule") { "findDevice,SDK_INT[${Build.VERSION.SDK_INT}] not fit" }
            return null
        }
        val device = scanDevices.find { it.device().address == id }
        if (device == null) {
            return BtCom.appLinkedDevices().find { it.device().address == id }
        }
        return device
    }

    @JvmStatic
    fun init(context: Context) {

        try {
            // Stored before the version check, so `context` is available even on systems where the
            // rest of `init` is skipped.
            sReference = WeakReference(context)
            if (Build.VERSION.SDK_INT < 21) {
                //5.0以下不做处理
                return
            }

            BtCom.initSpp(context)

            val mFilter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
            // Registers a new receiver for adapter on/off changes on the given context each time
            // `init` runs.
            context.registerReceiver(BluetoothReceiver(), mFilter)

            BtCom.addStatusChangedListener(object : IBtMode.IStatusChanged {
                override fun onScanFailed() {
                    AppLog.d("DMBluetoothBackScanModule") { "onScanFailed" }
                    // Scan status code 2 marks a failed scan; `onStopScan` and a denied permission
                    // both emit 1 instead.
                    BluetoothRNUtils.emitScanStatus(2)
                }

                override fun onScanSuccess(device: BtDevice) {
                    val address = device.device().address
                    AppLog.d("DMBluetoothBackScanModule") { "onScanSuccess:[$address]" }
                    // Unnamed devices return before they reach `addressList`, so a device first
                    // seen without a name can still be added later once it reports one.
                    if (device.device().name.isNullOrEmpty()) {
                        //过滤掉名字为空的设备
                        return
                    }
                    if (addressList.contains(address)) {
                        //已存在集合，过滤
                        return
                    }
                    scanDevices.add(device)
                    addressList.add(address)

                    // Sends the full accumulated list, not just the new device, so the JS side can
                    // replace its list on each event.
                    BluetoothRNUtils.emitDevices(scanDevices.transformToRNDevice())

                    //扫描成功的结果设备和自动重连列表里面的匹配，如果存在则连接
                    BluetoothReconnectHelper.doReconnect(device)
                }

                override fun onStartScan() {
                    //开始扫描
                    AppLog.d("DMBluetoothBackScanModule") { "onStartScan" }
                    // Clears results at scan start as well as in `startScan`, so scans started
                    // directly through `BtCom` also begin with empty lists.
                    clearDevices()
                }

                override fun onStopScan() {
                    //停止扫描
                    AppLog.d("DMBluetoothBackScanModule") { "onStopScan" }
                    BluetoothRNUtils.emitScanStatus(1)
                }
            })

            //检查自动重连
            BluetoothReconnectHelper.checkAutoReconnect()
        } catch (e: Throwable) {
            // Any `Throwable` stops `init` at that point and is only collected and printed, so the
            // receiver or listener may be left unregistered.
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()
        }
    }

    /**
     * Returns the app's linked devices converted for RN, or an empty list below API 19.
     */
    fun bondedDevices(): List<RNBtDevice> {
        return if (Build.VERSION.SDK_INT >= 19) {
            BtCom.appLinkedDevices().transformToRNDevice()
        } else {
            AppLog.d("DMBluetoothBackScanModule") { "bondedDevices,SDK_INT[${Build.VERSION.SDK_INT}] not fit" }
            emptyList()
        }
    }

    /**
     * Status codes: 2 means unsupported (no classic or LE feature, API below 21, or no adapter), 3
     * means a permission is missing, 4 means granted but switched off, 5 means ready. For example,
     * with both permissions granted and the adapter disabled, the result is 4.
     */
    fun checkStatus(context: Context): Int {
        if (context.packageManager?.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH) != true) {
            //设备不支持蓝牙
            return 2
        }
        if (context.packageManager?.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) != true) {
            //不支持低功耗蓝牙
            return 2
        }

        if (Build.VERSION.SDK_INT < 21) {
            //低版本不支持蓝牙
            return 2

        }
        // Checks only `BLUETOOTH` and `BLUETOOTH_ADMIN`; if either is denied, the result is 3
        // without the adapter being examined.
        val permissionCheck = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.BLUETOOTH
        )
        val permissionAdminCheck = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.BLUETOOTH_ADMIN
        )
        if (permissionCheck == PackageManager.PERMISSION_GRANTED
            && permissionAdminCheck == PackageManager.PERMISSION_GRANTED
        ) {
            //已经获取到权限，走蓝牙适配器
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter() ?: return 2
            if (!bluetoothAdapter.isEnabled) {
                //权限已获得，但是蓝牙没有打开
                return 4
            }
            //权限已获得，蓝牙已打开
            return 5

        } else {
            //未授权
            return 3
        }
    }

    fun clearDevices() {
        scanDevices.clear()
        addressList.clear()
    }

    /**
     * `timeout` and `type` are passed to `BluetoothGlobalListener` unchanged.
     */
    fun connectDevice(id: String, timeout: Int = 30, type: Int = 0) {

        if (Build.VERSION.SDK_INT < 19) {
            AppLog.d("DMBluetoothBackScanModule") { "connectDevice,SDK_INT[${Build.VERSION.SDK_INT}] not fit" }
            return
        }
        val device = findDevice(id)
        if (device == null) {
            AppLog.d("DMBluetoothBackScanModule") { "connectDevice:未找到对应的蓝牙设备" }
            // Reports status 1 for the requested id so JS learns the lookup failed even though no
            // connection was attempted.
            BluetoothRNUtils.emitConnectStatus(id, 1)
            return
        }
        // The previous device is disconnected but `connectingDevice` is not cleared here.
        connectingDevice?.disconnect()
        BluetoothGlobalListener.connectDevice(device, timeout, type)

    }

    fun disconnectDevice(id: String) {

        if (Build.VERSION.SDK_INT < 19) {
            AppLog.d("DMBluetoothBackScanModule") { "disconnectDevice,SDK_INT[${Build.VERSION.SDK_INT}] not fit" }
            return
        }
        connectingDevice?.disconnect()
        connectingDevice = null
    }

    fun openPermissionSetting(context: Context) {
        try {
            // Opens this app's details page in system settings; `FLAG_ACTIVITY_NEW_TASK` allows
            // starting it from a non-Activity context.
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri = Uri.fromParts("package", context.packageName, null)
            intent.data = uri
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (exception: java.lang.Exception) {
            CollectionTryCatchInfo.collectCatchException(exception)
            exception.printStackTrace()
        }
    }

    fun openSetting(context: Context) {
        try {
            // Does nothing when there is no adapter or when it is already enabled; otherwise shows
            // the system enable prompt.
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter() ?: return
            if (!bluetoothAdapter.isEnabled) {
                val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        } catch (exception: java.lang.Exception) {
            CollectionTryCatchInfo.collectCatchException(exception)
            exception.printStackTrace()
        }
    }

    fun queryConnectDevice(callback: ((List<RNBtDevice>) -> Unit)?) {

        // The callback runs synchronously on the caller's thread, with an empty list below API 19.
        val list = if (Build.VERSION.SDK_INT >= 19) {
            BtCom.getConnectedDevices().transformToRNDevice()
        } else {
            AppLog.d("DMBluetoothBackScanModule") { "queryConnectDevice,SDK_INT[${Build.VERSION.SDK_INT}] not fit" }
            emptyList()
        }
        callback?.invoke(list)
    }


    fun removeBond(id: String) {
        if (Build.VERSION.SDK_INT < 19) {
            AppLog.d("DMBluetoothBackScanModule") { "removeBond,SDK_INT[${Build.VERSION.SDK_INT}] not fit" }
            return
        }
        // Passes the id to `BtCom.deleteLinkedDevice` unchanged.
        BtCom.deleteLinkedDevice(id)
    }

    /**
     * 向外发送指令
     * @param bytes 指令内容
     */
    fun sendCmd(
            bytes: ByteArray,
            callback: ((isSuccess: Boolean, msg: String) -> Unit)?
    ) {
        // The callback fires once, reporting whether the bytes were sent; no reply is read.
        sendCmdCheck(callback) {
            it.postData(bytes, object : ISenderCallback {
                override fun onSendFailed(data: ByteArray) {
                    AppLog.d("DMBluetoothBackScanModule") { "sendCmd,[发送失败]" }
                    callback?.invoke(false, "发送数据失败")
                }

                override fun onSendSuccess(data: ByteArray) {
                    AppLog.d("DMBluetoothBackScanModule") { "sendCmd,[发送成功]" }
                    callback?.invoke(true, "发送数据成功")
                }

            })
        }
    }

    /**
     * 发送指令立即读取结果
     * @param bytes 指令内容
     * @param callback 回调[isSuccess-发送数据是否成功;msg-成功时是数据内容，失败时是原因]
     */
    fun sendCmdAndRead(
            bytes: ByteArray,
            callback: ((isSuccess: Boolean, msg: String) -> Unit)?
    ) {
        sendCmdCheck(callback) {
            // The one-shot listener is registered before posting so that a reply arriving right
            // after the write is not missed; success is reported only from `onData`, carrying the
            // reply text.
            BluetoothGlobalListener.listenOnce(it, object : BtDevice.IDataCallback {
                override fun onData(device: BtDevice, data: String) {
                    callback?.invoke(true, data)
                }
            })
            it.postData(bytes, object : ISenderCallback {
                override fun onSendFailed(data: ByteArray) {
                    // Removes the pending listener on a failed write so it cannot later fire for
                    // an unrelated reply and call the callback a second time.
                    BluetoothGlobalListener.removeListenOnce(it)
                    AppLog.d("DMBluetoothBackScanModule") { "sendCmdAndRead,[发送失败]" }
                    callback?.invoke(false, "发送数据失败")
                }

                override fun onSendSuccess(data: ByteArray) {
                    AppLog.d("DMBluetoothBackScanModule") { "sendCmdAndRead,[发送成功]" }
                }

            })

        }
    }


    /**
     * Checks run in order (API level, then a null device, then connection state), and the first
     * failing check reports its reason through the callback; `nextAction` runs only when all of
     * them pass.
     */
    private fun sendCmdCheck(callback: ((isSuccess: Boolean, msg: String) -> Unit)?, nextAction: (BtDevice) -> Unit) {

        if (Build.VERSION.SDK_INT < 19) {
            AppLog.d("DMBluetoothBackScanModule") { "sendCmdAndRead,SDK_INT[${Build.VERSION.SDK_INT}] not fit" }
            callback?.invoke(false, "当前系统[${Build.VERSION.SDK_INT}]不支持")
            return
        }
        if (BluetoothScanHelper.connectingDevice == null) {
            callback?.invoke(false, "未找到蓝牙设备")
            return
        }
        if (BluetoothScanHelper.connectingDevice?.isConnected() != true) {
            callback?.invoke(false, "当前蓝牙设备未连接")
            return
        }
        BluetoothScanHelper.connectingDevice?.let(nextAction)
    }


    fun startScan() {

        if (Build.VERSION.SDK_INT < 19) {
            AppLog.d("DMBluetoothBackScanModule") { "startScan,SDK_INT[${Build.VERSION.SDK_INT}] not fit" }
            return
        }
        // Clears old results immediately, before the permission request, so stale devices do not
        // remain if permission is denied.
        clearDevices()

        // `BtCom.startScan(30)` runs only after location permission is granted and the check
        // passes; a denial emits scan status 1, the same code as a stopped scan.
        PagePermissionInterceptor.requestLocationPermissionAndCheckOpen(
                {
                    BtCom.startScan(30)
                },
                {
                    AppLog.d("DMBluetoothBackScanModule") { "onPermissionDenied-stopScan" }
                    BluetoothRNUtils.emitScanStatus(1)
                })

    }

    fun stopScan() {

        if (Build.VERSION.SDK_INT < 19) {
            AppLog.d("DMBluetoothBackScanModule") { "stopScan,SDK_INT[${Build.VERSION.SDK_INT}] not fit" }
            return
        }
        // Results arriving after this call are no longer expected, and `onStopScan` emits status
        // 1.
        BtCom.stopScan()
    }

}
