/*
 * Exposes Bluetooth printer operations to React Native JavaScript as a native module. Raw byte
 * printing goes through JQ351Printer, and the target is picked from a JSON device list. Label
 * printing goes through a single JCAPI instance: pages are committed one at a time, and each
 * page-completed callback starts the next page. Connecting updates
 * MainActivity.mPrintDeviceInfoList, pushes that list to JavaScript, saves the device through
 * BizInfoManager and records it in currentDevice. Because the module registers with EventBus, scan
 * results arriving as BluetoothGQDevicesEvent trigger automatic connection to previously saved
 * devices. A print run shares mPrintData, mPrintDataLength, mPrintDataPosition, isStartJob and
 * mPrintDataCompleteIds, and endPrint plus printCompletedInfo reset them.
 */
package com.priberix.partner.framework.page.rn.ESPTouch

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.IntentFilter
import android.provider.Settings
import android.text.TextUtils
import android.widget.Toast

import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.dmallos.util.printer.bluetooth.BluetoothHelper
import com.priberix.dmallos.util.printer.eventmodel.ResultInfo
import com.priberix.gaprinter.bluetooth.JQ351Printer
import com.priberix.partner.framework.MainActivity
import com.priberix.partner.framework.SuperApplication
import com.priberix.partner.framework.model.event.BaseEvent
import com.priberix.partner.framework.model.event.BluetoothGQConnectEvent
import com.priberix.partner.framework.model.event.BluetoothGQDevicesEvent
import com.priberix.partner.framework.page.web.dmweb.model.ToastUtil
import com.priberix.partner.framework.permission.PagePermissionInterceptor
import com.priberix.partner.framework.rn.bluetooth.BluetoothRNUtils
import com.priberix.partner.framework.rn.bluetooth.RNBtCommonDevice
import com.priberix.partner.framework.util.DMLog
import com.priberix.partner.framework.util.biz.BizInfoManager
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import com.melbebex.www.jcprintersdk.JCAPI
import com.melbebex.www.jcprintersdk.callback.PrintCallback
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import de.greenrobot.event.EventBus

/**
 * Each instance takes part in EventBus delivery from construction on, and it keeps its own JCAPI
 * handle and print-run state.
 */
class DMBluetoothPrinter(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    val TAG = "DMBluetoothPrinter"
    /**
     * Holds the device set by the last successful paired connect and cleared by
     * disconnectGQBluetooth; currentConnectBluetooth reports it.
     */
    private var currentDevice: RNBtCommonDevice? = null

    /**
     * JavaScript finds this module under this name, not under the class name.
     */
    override fun getName(): String {
        return "DMBluetoothModule"
    }

    init {
        // MainActivity.mContext must already be an Activity when the module is built, otherwise
        // the cast throws. mPrinter stays null until the posted initPrint runs on the UI thread.
        val activity = MainActivity.mContext as Activity
        activity.runOnUiThread {
            initPrint()
        }
        // After registration, onEventMainThread receives every posted BaseEvent.
        EventBus.getDefault().register(this)
    }

    /**
     * 连接蓝牙
     * bluetoothInfoList
     */
    @ReactMethod
    fun connectBluetoothAndroid(bluetoothInfoList: String, callback: Callback) {
        DMLog.d("连接 : $bluetoothInfoList")
        // Expects a JSON array of string maps, for example [{"mac":"..","name":"P1"}], and
        // BluetoothHelper chooses one entry from it.
        val list = gson.fromJson<ArrayList<HashMap<String, String>>>(bluetoothInfoList, object : TypeToken<ArrayList<HashMap<String, String>>>() {}.type)

        // 连接蓝牙
        val connectBluetooth = BluetoothHelper.getConnectBluetooth(list)
        // When no entry can be chosen, state 6 is returned as JSON and the printer target is left
        // unchanged.
        if (connectBluetooth == null) {
            callback.invoke(null, gson.toJson(ResultInfo(6, "打印机状态 不存在打印对象未连接")))
            return
        }

        // 配置打印对象
        val mac = connectBluetooth["mac"]
        val name = connectBluetooth["name"]
        // The chosen map must contain "mac", otherwise the non-null assertion throws.
        JQ351Printer.printerName = mac!!

        // 检测连接状态
        val resultInfo = JQ351Printer.checkConnectState()
        // On state 0 the description is replaced by the device name, so JavaScript receives the
        // connected name instead of the status text.
        if (resultInfo.state == 0 && name != null) {
            resultInfo.description = name
        }
        // The callback gets null first and the ResultInfo JSON string second.
        callback.invoke(null, gson.toJson(resultInfo))
    }

    @ReactMethod
    fun isConnectBluetooth(callback: Callback) {

    }

    @ReactMethod
    fun disconnectBluetooth(bluetoothName: String) {

    }

    @ReactMethod
    fun connectBluetooth(bluetoothName: String) {

    }

    @ReactMethod
    fun bluetoothDetermined() {
        // The result is sent through BluetoothChangeNotify rather than returned: state 5 when
        // Bluetooth is on, state 4 when it is off.
        val checkBluetoothOpen = BluetoothHelper.checkBluetoothOpen()
        if (checkBluetoothOpen) {
            // 蓝牙连接正常
            BluetoothChangeNotify.sendBluetootState(5, "蓝牙连接正常")
        } else if (!checkBluetoothOpen) {
            BluetoothChangeNotify.sendBluetootState(4, "蓝牙已关闭")
        }
    }

    /**
     * 跳转蓝牙设置
     */
    @ReactMethod
    fun jumpBluetoothSetting() {
        DMLog.d("跳转到蓝牙设置界面")
        if (MainActivity.mContext != null) {
            // Opens the system Bluetooth settings screen from the main activity context.
            val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
            MainActivity.mContext.startActivity(intent)
        }
    }

    @ReactMethod
    fun refreshBluetoothList() {

    }

    /**
     * 申请定位权限后开始扫描蓝牙设备
     */
    @ReactMethod
    fun refreshCommonBluetoothList() {

        // Discovery starts only after PagePermissionInterceptor has granted location permission
        // and run its check.
        val runnable: () -> Unit = {
            BluetoothAdapter.getDefaultAdapter().startDiscovery()
        }
        // On refusal the user only sees a toast, and discovery does not start.
        val failed: () -> Unit = {
            ToastUtil.showAlertToast(reactContext, "位置权限被拒绝", Toast.LENGTH_SHORT)
        }

        PagePermissionInterceptor.requestLocationPermissionAndCheckOpen(runnable, failed)
    }

    private var mPrinter: JCAPI? = null
    /**
     * Ensures startJob runs once per print run; endPrint sets it back to false.
     */
    private var isStartJob = false                // 是否已开始打印任务
    /**
     * 当前打印页位置
     */
    private var mPrintDataPosition: Int = 0
    /**
     * 分页的总数
     */
    private var mPrintDataLength: Int = 0
    /**
     * 打印 数据
     */
    private var mPrintData: ReadableArray? = null
    /**
     * 打印完成的id
     */
    private var mPrintDataCompleteIds: ArrayList<String>? = ArrayList()
    /**
     * Binds mPrinter to the JCAPI instance built with the callback from initCallback.
     */
    fun initPrint() {
        val callback = initCallback()
        mPrinter = JCAPI.getInstance(callback)
    }

    /**
     * Supplies the connection and status listener that JCAPI receives in initPrint.
     */
    fun initCallback(): com.melbebex.www.jcprintersdk.callback.Callback {
        return object : com.melbebex.www.jcprintersdk.callback.Callback {
            override fun onDisConnect() {

            }

            override fun onHeartDisConnect() {

            }

            override fun onConnectSuccess(address: String, type: Int) {

            }

            override fun onPaperStatus(status: Int) {

            }

            override fun onElectricityChange(level: Int) {

            }

            override fun onCoverStatus(status: Int) {

            }
        }
    }

    /**
     * 连接蓝牙设备
     */
    private fun processPairedConnect(deviceAddress: String, callback: Callback?): Int {
        // Opens the JCAPI connection by address, where 0 means success. The callback gets (false,
        // 0) on success or (true, -1) on failure, and the SDK code is returned either way.
        val code = mPrinter!!.openPrinterByAddress(SuperApplication.getInstance(), deviceAddress, 0)
        if (code == 0) {
            DMLog.d("processPairedConnect 连接成功")
            callback?.invoke(false, 0)

            // 调节页面的连接状态
            var resultDevice: RNBtCommonDevice? = null
            // Each list entry whose uuid equals the address is marked connect = 1. If several
            // match, the last one becomes resultDevice.
            for (device in MainActivity.mPrintDeviceInfoList) {
                if (deviceAddress == device.uuid) {
                    device.connect = 1
                    resultDevice = RNBtCommonDevice(device.name, device.uuid, 0, device.state)
                }
            }
            // Sends the whole updated list to JavaScript under this event name so the page can
            // refresh its connection marks.
            BluetoothRNUtils.emitDevicesCommon(MainActivity.mPrintDeviceInfoList, "DMBluetoothModuleListNotification")

            /**
             * 存储蓝牙连接设备
             */
            if (resultDevice != null) {
                // Saving the device here is what lets onEventMainThread and
                // autoConnectCommonHistoryBluetooth reconnect to it later.
                BizInfoManager.instance?.saveGQBTDevice(resultDevice)
            }
            // Becomes null when the address is not in the device list, even though the open
            // succeeded.
            this.currentDevice = resultDevice
        } else {
            callback?.invoke(true, -1)
        }
        return code
    }

    /**
     * 监听蓝牙设备事件，自动连接已保存的设备
     */
    fun onEventMainThread(event: BaseEvent) {

        // EventBus calls this method on the main thread because of its name. Connection attempts
        // are therefore handed to new threads.
        DMLog.d("onEventMainThread event=" + event)
        when (event) {
            is BluetoothGQConnectEvent -> {
            }

            is BluetoothGQDevicesEvent -> {

                // 查询存储的蓝牙设备
                val deviceList = BizInfoManager.instance?.queryGQBTDevice()
                // The non-null assertion throws if BizInfoManager.instance is null.
                if (deviceList!!.size > 0) {
                    for (searchDevice in event.arrayList) {
                        for (device in deviceList) {
                            // Every scanned device whose uuid matches a saved one starts its own
                            // connect thread, and each such thread runs connect with no callback.
                            if (searchDevice.uuid == device.uuid) {
                                val uuid = searchDevice.uuid!!
                                Thread { connect(uuid, null) }.start()
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * 连接蓝牙
     */
    @ReactMethod
    fun connectGQBluetooth(name: String, uuid: String, callback: Callback) {
        // Only the uuid is used to connect, and the callback receives the outcome from connect.
        connect(uuid, callback)
    }

    @ReactMethod
    fun disconnectGQBluetooth() {
        // Closes the JCAPI connection, clears the connect flag on every listed device, notifies
        // JavaScript and forgets currentDevice.
        mPrinter?.close()
        // 调节页面的连接状态
        for (device in MainActivity.mPrintDeviceInfoList) {
            device.connect = 0
        }
        BluetoothRNUtils.emitDevicesCommon(MainActivity.mPrintDeviceInfoList, "DMBluetoothModuleListNotification")

        this.currentDevice = null
    }

    /**
     * 获取当前连接的蓝牙
     */
    @ReactMethod
    fun currentConnectBluetooth(callback: Callback) {
        // The result has at most one map: empty when nothing is connected, otherwise the name,
        // uuid and connect of currentDevice.
        val result = Arguments.createArray()
        if (this.currentDevice != null) {
            val map = Arguments.createMap()
            map.putString("name", this.currentDevice?.name)
            map.putString("uuid", this.currentDevice?.uuid)
            map.putInt("connect", this.currentDevice?.connect!!)
            result.pushMap(map)
        }
        callback.invoke(false, result)
    }

    /**
     * 获取历史连接蓝牙列表
     */
    @ReactMethod
    fun commonHistoryConnectBluetoothList(callback: Callback) {
        // The callback gets false and an array built from the saved devices.
        val result = getHistoryConnectBluetoothList()
        callback.invoke(false, result)
    }

    @ReactMethod
    fun autoConnectCommonHistoryBluetooth(callback: Callback) {
        // The saved list is read on the calling thread, and the connections are attempted on one
        // background thread.
        val commonDevices = BizInfoManager.instance?.queryGQBTDevice()!!

        val thread = Thread {
            // Saved devices are opened in order with processPairedConnect directly, so no bond
            // state is checked. A later success overwrites currentDevice.
            for (device in commonDevices) {
                DMLog.d("processPairedConnect uuid=" + device.uuid)
                processPairedConnect(device.uuid.toString(), null)
            }
        }
        thread.start()


    }

    /**
     * 删除历史连接蓝牙
     */
    @ReactMethod
    fun deleteCommonHistoryConnectBluetooth(uuid: String, callback: Callback) {
        // Deletes the saved entry, then answers with the refreshed saved list.
        BizInfoManager.instance?.deleteGQBTDevice(uuid)
        val result = getHistoryConnectBluetoothList()
        callback.invoke(false, result)
    }

    fun getHistoryConnectBluetoothList(): WritableArray {
        // Each saved device becomes a map with name, uuid and connect, in the order
        // queryGQBTDevice returns them.
        val commonDevices = BizInfoManager.instance?.queryGQBTDevice()!!
        // 返回
        val result = Arguments.createArray()
        for (device in commonDevices) {
            val deviceMap = Arguments.createMap()
            deviceMap.putString("name", device.name)
            deviceMap.putString("uuid", device.uuid)
            deviceMap.putInt("connect", device.connect)
            result.pushMap(deviceMap)
        }
        return result
    }

    private fun connect(deviceAddress: String, callback: Callback?) {
        DMLog.d("connect deviceAddress " + deviceAddress)
        // Any running discovery is cancelled before connecting, because Android connections are
        // slow while discovery is active.
        if (BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isDiscovering) {
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery()
        }
        // getRemoteDevice throws IllegalArgumentException when the address is not a valid
        // Bluetooth MAC.
        val bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress)

        // 未配对先发起配对，已配对直接连接
        if (bluetoothDevice.bondState == BluetoothDevice.BOND_NONE) {
            DMLog.d("bluetoothDevice.bondState " + bluetoothDevice.bondState + " BluetoothDevice.BOND_NONE " + BluetoothDevice.BOND_NONE)
            // Pairing only starts the bond here; no connection follows, and a callback passed in
            // is answered with a failure on this path.
            processUnPairConnect(bluetoothDevice)
            callback?.invoke(true, -1)
        } else if (bluetoothDevice.bondState == BluetoothDevice.BOND_BONDED) {
            DMLog.d("bluetoothDevice.bondState " + bluetoothDevice.bondState + " BluetoothDevice.BOND_BONDED " + BluetoothDevice.BOND_BONDED)
            processPairedConnect(deviceAddress, callback)
        } else {
            callback?.invoke(true, -1)
        }
    }

    var mFilter: IntentFilter? = null

    /**
     * 蓝牙未配对时发起配对
     */
    private fun processUnPairConnect(bluetoothDevice: BluetoothDevice) {
        try {
            // The boolean result is only logged. Pairing completes asynchronously, so connecting
            // needs a later event or call.
            val result = ClsUtils.createBond(bluetoothDevice.javaClass, bluetoothDevice)
            DMLog.d(if (result) "processUnPairConnect 开始配对" else "processUnPairConnect 配对失败")
        } catch (e: Exception) {
            // Exceptions are recorded and printed but not rethrown, so connect continues to the
            // failure callback.
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()
        }

    }

    /**
     * 打印以逗号分隔的字节内容
     */
    @ReactMethod
    fun printWithContent(content: String, callback: Callback) {
        DMLog.d("打印 : $content")
        if (TextUtils.isEmpty(content)) {
            // Empty content is answered with a plain message string, not with ResultInfo JSON.
            callback.invoke(null, "打印内容为null")
        } else {
            // Content such as "27, 64,10" becomes the bytes 27, 64, 10.
            val byteContent = string2Bytes(content)

            // 发送消息
            val resultInfo = JQ351Printer.print(byteContent)
            // The callback gets null first and the printer result as JSON second.
            callback.invoke(null, gson.toJson(resultInfo))
        }
    }

    /**
     * A single Gson instance handles both parsing and serialising in this module.
     */
    val gson = Gson()
    private fun string2Bytes(data: String): ByteArray {
        // Each comma-separated item is trimmed of characters up to a space. It must then parse as
        // a Byte from -128 to 127, otherwise toByte throws NumberFormatException.
        val sendToPrinter = data.split(",").toTypedArray()
        val printArray = ByteArray(sendToPrinter.size)
        for (i in sendToPrinter.indices) {
            printArray[i] = sendToPrinter[i].trim { it <= ' ' }.toByte()
        }
        return printArray
    }


    private fun printCompletedInfo(state: Int, description: String?): WritableArray {
        // Builds a one-element array such as [{state:0, description:"...",
        // successList:["a","b"]}].
        val array = Arguments.createArray()
        val succIds = Arguments.createArray()
        if (mPrintDataCompleteIds != null) {
            for (i in mPrintDataCompleteIds!!) {
                succIds.pushString(i)
            }
        }

        val map = Arguments.createMap()
        map.putInt("state", state)
        map.putString("description", description)
        map.putArray("successList", succIds)
        array.pushMap(map)
        if (mPrintDataCompleteIds != null) {
            // Clearing the ids afterwards means the next run reports only its own pages.
            mPrintDataCompleteIds!!.clear()
        }
        return array
    }

    /**
     * 结束基础打印
     */
    private fun endPrint() {
        // Resetting the position and isStartJob lets the next printWithList start at page 0 with a
        // new startJob.
        mPrintDataPosition = 0
        if (mPrinter != null) {
            mPrinter?.endJob()
        }
        isStartJob = false
    }

    private fun printPage(printData: ReadableMap?, callback: Callback) {
        // A null page returns without invoking the callback.
        if (printData == null) return
        val printCount = printData.getInt("printCount")
        val printWidth = printData.getDouble("printWidth")
        val printHeight = printData.getDouble("printHeight")
        val printRotate = printData.getInt("rotate")
        val uuid = printData.getString("uuid")

        DMLog.d("printCount=$printCount printWidth=$printWidth printHeight=$printHeight")
        // The job size and rotation come from the first page of a run only. Later pages reuse the
        // job already started.
        if (!isStartJob) {
            mPrinter?.startJob(printWidth, printHeight, printRotate)
            isStartJob = true
        }
        mPrinter?.startPage()
        //打印数据
        val dataList: ReadableArray? = printData.getArray("printData")
        if (dataList != null) {
            val dataArraySize = dataList.size()
            if (dataArraySize > 0) {
                // Each element describes one component with its size, position, rotation, font
                // size, text and type.
                for (index in 0 until dataArraySize){
                    val data: ReadableMap = dataList.getMap(index)

                    val componentWidth = data.getDouble("componentWidth")
                    val componentHeight = data.getDouble("componentHeight")
                    val componentAlignment = data.getString("alignment")
                    val rotate = data.getInt("rotate")
                    val text = data.getString("text")
                    val type = data.getString("type")
                    val Y = data.getDouble("y")
                    val X = data.getDouble("x")
                    val fontSize = data.getDouble("fontSize")
                    val componentTextStyle = data.getString("componentTextStyle")

                    DMLog.d("componentTextStyle=$componentTextStyle componentWidth=$componentWidth componentHeight=$componentHeight alignment=$componentAlignment rotate=$rotate text=$text y=$Y x=$X fontSize=$fontSize")

                    // Maps "left", "center" and "right" to 0, 1 and 2. Any other value, including
                    // null, falls back to 0.
                    val alignment: Int = when (componentAlignment) {
                        "left" -> {
                            0
                        }
                        "center" -> {
                            1
                        }
                        "right" -> {
                            2
                        }
                        else -> {
                            0
                        }
                    }

                    // 条码文字位置
                    val barCodeTextPosition = when (componentTextStyle) {
                                /** 文字绘制在底部 */
                                "bottom" -> {
                                    0
                                }
                                /** 文字绘制在顶部 */
                                "top" -> {
                                    1
                                }
                                /** 不绘制文字 */
                                "hide" -> {
                                    2
                                }
                                else -> 2
                            }

                    //text ,bar,qr
                    when (type) {
                        "text" -> {
                            mPrinter?.drawText(text, X, Y, componentWidth, componentHeight, fontSize, 0.0, 1.0f, 1.toByte(), alignment, rotate, true, "")
                        }
                        "bar" -> {
                            DMLog.d("bar : text = $text x = $X y =  componentWidth = $componentWidth componentHeight = $componentHeight position = $barCodeTextPosition rotate = $rotate")
                            mPrinter?.drawBarCode(text, 20, X, Y, componentWidth, componentHeight, 0.0, 0.0, barCodeTextPosition, rotate)
                        }

                        "qr" -> {
                            mPrinter?.drawQrCode(text, X, Y, componentWidth, rotate)
                        }
                    }

                }
            }
        }
        mPrinter?.endPage()
        // Commits the page with printCount copies. Everything after this is driven by the
        // PrintCallback, not by the caller.
        mPrinter?.commitJob(printCount, 1, 5, object : PrintCallback {
            override fun onPrintProgress(pageIndex: Int) {
                val activity = MainActivity.mContext as Activity
                // Toasts must be shown on the UI thread, so the message is posted to the main
                // activity.
                activity.runOnUiThread {
                    Toast.makeText(reactContext, "已打印到 $pageIndex 页", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onPageNumberReceivingTimeout() {
            }

            override fun onPrintPageCompleted() {
                // The uuid read for this page is recorded as complete before the next page is
                // chosen.
                mPrintDataPosition++
                if (mPrintDataCompleteIds != null) {
                    mPrintDataCompleteIds!!.add(uuid)
                }
                DMLog.d("onPrintPageCompleted mPrintDataPosition=$mPrintDataPosition mPrintDataLength=$mPrintDataLength")

                // For example, with 3 pages: page 0 completing sets the position to 1 and prints
                // page 1. Page 2 completing sets it to 3, which ends the job and sends state 0.
                if (mPrintDataPosition < mPrintDataLength) {
                    printPage(mPrintData?.getMap(mPrintDataPosition), callback)
                } else {
                    endPrint()
                    callback.invoke(false, printCompletedInfo(0, "打印完成"))
                }
            }

            override fun onRibbonUsed(progress: Double) {
                //when print ribbon,callback
            }

            // Any abnormal response ends the run and reports -1 with the error code and the ids
            // completed so far.
            override fun onAbnormalResponse(errorCode: Int) {
                DMLog.d("onAbnormalResponse i = $errorCode")
                endPrint()
                callback.invoke(false, printCompletedInfo(-1, "产生打印异常(异常码:$errorCode)"))
            }

        })
    }

    /**
     * 打印
     */
    @ReactMethod
    fun printWithList(list: ReadableArray, callback: Callback) {
        /**
         * 分页
         * 1,页数统计
         * 2,并且唯一标识分页id
         * 回跳 页数id,提示数，提示文字
         */
        DMLog.d("printWithList $list")

        // In this code an isConnection result of 0 means connected. A null mPrinter counts as not
        // connected.
        val isConnection = mPrinter?.isConnection()
        val flag = 0
        if (isConnection != null && isConnection == flag) {
            DMLog.d("printWithList isConnection")

            // The list is kept so that onPrintPageCompleted can fetch the following pages. An
            // empty list starts nothing and never invokes the callback.
            mPrintData = list
            mPrintDataLength = list.size()
            if (mPrintDataLength > 0) {
                printPage(list.getMap(mPrintDataPosition), callback)
            }

        } else {
            DMLog.d("mPrinter?.isConnection=" + mPrinter?.isConnection())
            // When the printer is not connected, the callback gets true and a result with state -2
            // together with any ids still pending.
            callback.invoke(true, printCompletedInfo(-2, "打印机蓝牙连接异常"))
        }
    }
}
