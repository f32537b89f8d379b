/*
 * Acts as the single entry point for Bluetooth work, and init (or initBle/initSpp) must run first.
 * init sets the context, transport mode, storage and BluetoothManager that every other call reads
 * through lateinit fields. Scanning and status listeners are forwarded to the chosen IBtMode.
 * Stored records from BtStorage become BtDevice objects through tranformDevice, which picks a BLE
 * or SPP wrapper from the mode. The last saved device is kept both in memory and in storage, so
 * getLatestDevice can answer after a restart.
 */
package com.priberix.btcom

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Build

import com.priberix.btcom.devices.Mg200Bt
import com.priberix.btcom.mode.BtBle
import com.priberix.btcom.mode.BtSpp
import com.priberix.btcom.mode.IBtMode
import com.priberix.btcom.mode.ble.BleDevice
import com.priberix.btcom.mode.spp.SppDevice
import com.priberix.burycode.CollectionTryCatchInfo

object BtCom {

    private lateinit var context: Context

    /**
     * Set only by init, and tranformDevice checks its concrete type to choose the device wrapper;
     * any use before init throws.
     */
    private lateinit var mode: IBtMode

    private lateinit var manager: BluetoothManager

    /**
     *  缓存上次连接 设备
     */
    private var latestDevice: BtDevice? = null
    lateinit var storage: BtStorage

    /*
    * 自动重连
    * */
    var isAutoConnect: Boolean = false

    /**
     *  扫描时过滤的服务 uuid（小写）
     */
    val scanFilterUUIds = hashSetOf<String>()

    fun addScanFilterUUid(uuid: String) {
        // Stored lowercased, so the same UUID given in different cases is kept only once.
        scanFilterUUIds.add(uuid.lowercase())
    }

    /**
     * 初始化时设置各项参数如：连接方式（BLE、SPP）、缓存设备列表等
     */
    fun init(context: Context, mode: IBtMode) {
        BtCom.context = context
        BtCom.mode = mode
        storage = BtStorage(context)
        manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        // Runs last, once manager has been fetched from the system service.
        mode.init(manager)
    }

    /**
     *  init with BLE mode
     */
    fun initBle(context: Context){
        // Both helpers pass the same service UUID constant; only the mode class differs.
        init(context, BtBle(context, Mg200Bt.BLE_SERVICE_UUID))
    }

    fun initSpp(context: Context){
        init(context, BtSpp(context, Mg200Bt.BLE_SERVICE_UUID))
    }

    /**
     * 蓝牙是否打开
     */
    fun isBtEnabled() = manager.adapter.isEnabled

    /**
     * 获取已经配对的设备
     */
    fun bondedDevices(): List<BtDevice> = (manager.adapter.bondedDevices ?: emptySet<BluetoothDevice>()).map { tranformDevice(it) }

    /**
     * 根据硬件地址删除记录
     */
    fun deleteLinkedDevice(address: String) {
        storage.removeDeviceAddress(address)
    }

    /**
     *  获取缓存的设备
     */
    fun appLinkedDevices(): List<BtDevice> = storage.loadDevices().map { tranformDevice(it) }.filter { it != null }.map { it!! }

    /**
     *  获取连接状态
     */
    fun getConnectionState(device: BluetoothDevice) = manager.getConnectionState(device, BluetoothProfile.GATT)

    /**
     *  获取已连接的设备
     */
    fun getConnectedDevices(): List<BtDevice> {
        val device = getLatestDevice()
        // Only the latest device is checked, so the list holds at most one entry and is empty when
        // that device is not connected.
        return if (device?.isConnected() == true) { listOf(device) } else { listOf() }
    }

    /**
     *  获取上次连接的设备
     */
    fun getLatestDevice(): BtDevice? = latestDevice ?: storage.getLatestDevice()?.let { tranformDevice(it) }

    /**
     *  开始扫描设备
     */
    fun startScan(time: Int) = mode.startScan(time)

    /**
     *  停止扫描设备
     */
    fun stopScan() = mode.stopScan()

    /**
     *  保存设备硬件地址到本地
     */
    fun saveDevicesAddress(btDevice: BtDevice) {
        // Updating the in-memory cache first lets getLatestDevice return this device without going
        // through storage.
        latestDevice = btDevice
        storage.saveDevices(btDevice.device().address, btDevice.type)
    }

    /**
     *  保存断开连接的设备硬件地址到本地
     */
    fun saveDisconnectedDevice(address: String, disconnectManually: Boolean){
        storage.saveDisconnectedDevice(address, disconnectManually)
    }

    /**
     * 添加状态监听器
     */
    fun addStatusChangedListener(statuschanged: IBtMode.IStatusChanged) = mode.addStatusChangedListener(statuschanged)

    /**
     * 移除状态监听器
     */
    fun removeStatusChangedListener(statuschanged: IBtMode.IStatusChanged) = mode.removeStatusChangedListener(statuschanged)


    /**
     * Defaults to 100; setBufferSize overwrites it with no bounds check.
     */
    var bleBufferSize = 100
    fun setBufferSize(size: Int) {
        bleBufferSize = size
    }

    fun tranformDevice(
        device: BluetoothDevice,
        type: Int = 0,
    ):BtDevice {
        // Only a BtBle mode on API 21 or later yields a BleDevice; an older platform or any other
        // mode falls back to SppDevice.
        val btdevice  = if (mode is BtBle) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                BleDevice(context, mode, device)
            } else {
                SppDevice(mode, device)
            }

        } else {
            SppDevice(mode, device)
        }
        // type is 0 when the caller gives none, as for bonded devices.
        btdevice.type = type
        return btdevice
    }

    /**
     * 格式转化
     */
    fun tranformDevice(
        device: BtDeviceStorage,
    ): BtDevice? = try {
        // The stored uuid field is used as the hardware address; if getRemoteDevice rejects it,
        // the catch records the error and returns null, so appLinkedDevices drops that record.
        tranformDevice(manager.adapter.getRemoteDevice(device.uuid), device.type)
    } catch (t:Throwable) {
        CollectionTryCatchInfo.collectCatchException(t)
        t.printStackTrace();null}

    fun <T : IBtMode> obtainMode(
        context: Context,
        modelClazz: Class<T>,
        uuid: String
    ): IBtMode {
        return when (modelClazz) {
            // Matches by exact class, so a subclass of BtBle falls to the else branch. BtBle is
            // downgraded to BtSpp below Lollipop, and every other class gets BtSpp.
            BtBle::class.java -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) BtBle(context, uuid) else BtSpp(context, uuid)
            else -> BtSpp(context, uuid)
        }
    }
}
