/*
 * Exposes Wi-Fi provisioning of Espressif devices and raw TCP printing to React Native through one
 * native module, and every outcome reaches JS through a callback that gets an error message first
 * and a result second. espNetTouch checks that the phone is connected to the requested network,
 * turns the credentials into bytes and queues an EspNetTouchTask on a single-thread executor. The
 * task runs EsptouchTask and converts its results into an array of maps. socketDecompressPrint
 * reads and decompresses a list of print commands, then hands the bytes to sendToSocket, which
 * writes them on an IO coroutine and reports back through a PrintStateListener. socketPrint passes
 * plain text straight to SocketPrinter.doLocalPrint.
 */
package com.priberix.partner.framework.page.rn.ESPTouch

import android.content.Context
import android.text.TextUtils
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.gacommon.log.GALog
import com.priberix.gaprinter.socket.SocketPrinter
import com.priberix.partner.framework.util.AndroidUtil
import com.priberix.partner.framework.util.AppLog
import com.priberix.partner.framework.util.BytesUtils
import com.priberix.partner.framework.util.closeQuietly
import com.priberix.partner.framework.util.getIntSafely
import com.priberix.partner.framework.util.getStringArraySafely
import com.priberix.partner.framework.util.getStringSafely
import com.espressif.iot.esptouch.EsptouchTask
import com.espressif.iot.esptouch.IEsptouchResult
import com.espressif.iot.esptouch.util.ByteUtil
import com.espressif.iot.esptouch.util.TouchNetUtil
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import java.io.BufferedOutputStream
import java.io.OutputStream
import java.net.Inet4Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketAddress
import java.net.SocketException
import java.net.SocketTimeoutException
import java.util.Arrays
import java.util.HashMap
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PrintRNModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    private var mEsptouchTask: EspNetTouchTask? = null
    /**
     * Tasks submitted here run one after another on one background thread, so a second
     * provisioning request waits until the first has finished.
     */
    private val mExecutorService = Executors.newSingleThreadExecutor()
    override fun getConstants(): Map<String, Any> {
        // An empty map means JS receives no constants from this module.
        return HashMap()
    }

    override fun getName(): String {
        // JS looks the module up under this name, so changing the constant breaks every JS caller.
        return MOUDULE_NAME
    }

    @ReactMethod
    fun espNetTouch(ssid: String?, password: String?, bssid: String?, deviceCount: Int?, broadcast: Boolean, callback: Callback?) {
        GALog.Forest.d("espNetTouch" + ssid + bssid + broadcast + deviceCount)
        // Both ssid and bssid must be non-empty; password is not checked and may be null or empty.
        if (!TextUtils.isEmpty(ssid) && !TextUtils.isEmpty(bssid)) {
            // An empty Wi-Fi info map is treated as the phone having no Wi-Fi connection.
            if (AndroidUtil.getWifiInfo().isEmpty()) {
                callback?.invoke("Wifi未连接", null)
                return
            }

            // The reported SSID arrives wrapped in double quotes, so "\"Shop\"" becomes Shop
            // before it is compared. A missing "ssid" key yields null, and the comparison then
            // fails into the else branch.
            if (AndroidUtil.getWifiInfo()["ssid"]?.replace("\"", "").equals(ssid)) {
                val apSsid = ByteUtil.getBytesByString(ssid)
                val apBssid = TouchNetUtil.parseBssid2bytes(bssid)
                val apPassword = ByteUtil.getBytesByString(password)
                // The task keeps the callback, so the result is delivered later from the executor
                // thread, not from this call.
                mExecutorService.submit(EspNetTouchTask(apSsid, apBssid, apPassword, broadcast, deviceCount, reactContext, callback))

            } else {
                callback?.invoke("当前连接的Wifi名字错误，请返回重试", null)
            }

        } else {
            callback?.invoke("Wifi数据为空", null)
        }

    }

    /**
     * Wraps one provisioning run so it can execute on the executor. All fields are nullable
     * because they come straight from the JS arguments.
     */
    class EspNetTouchTask(
        private val apSsid: ByteArray?,
        private val apBssid: ByteArray?,
        private val apPassword: ByteArray?,
        private val broadcast: Boolean?,
        private val deviceCount: Int?,
        private val context: Context?,
        private val callback: Callback?
    ) : Runnable {

        private lateinit var mEsptouchTask: EsptouchTask


        override fun run() {
            GALog.Forest.d("apSsid=${Arrays.toString(apSsid)}")
            GALog.Forest.d("apBssid=${Arrays.toString(apBssid)}")
            try {
            mEsptouchTask = EsptouchTask(apSsid, apBssid, apPassword, context)
            // broadcast is non-null here because espNetTouch passes a primitive Boolean;
            // deviceCount can be null from JS and the !! below then throws, which the catch at the
            // end of run reports through the callback.
            mEsptouchTask.setPackageBroadcast(broadcast!!)
            // deviceCount sets how many device results the task collects before it returns.
            val results: List<IEsptouchResult> = mEsptouchTask.executeForResults(deviceCount!!)
            GALog.Forest.e(results.size.toString() + "33333333333")
            GALog.Forest.d("EspNetTouchTask run $results")
            // No results means no device answered, and this is reported as an error rather than as
            // an empty array.
            if (results.isEmpty()) {
                callback?.invoke("配网结果数据为空，请重试", null)
                return
            }
            // Each result becomes a map with isSuc, bssid and isCancelled, pushed in the order the
            // task returned it.
            val array = Arguments.createArray()
            for (result in results) {
                GALog.Forest.d("EspNetTouchTask run1111 $result.toString()")
                val map = Arguments.createMap()
                map.putBoolean("isSuc", result.isSuc)
                map.putString("bssid", result.bssid)
                map.putBoolean("isCancelled", result.isCancelled)

                // ipAddrStr is omitted from the map when no address was returned, so JS sees a
                // missing key rather than null.
                if (result.inetAddress != null) {
                    map.putString("ipAddrStr", result.inetAddress.hostAddress)
                }

                array.pushMap(map)
            }

            // A null error and the array as the result follow the error-first convention used
            // across this module.
            callback?.invoke(null, array)
            } catch (e: Exception) {
                CollectionTryCatchInfo.collectCatchException(e)
                callback?.invoke("未知错误" + e.message, null)
            }
        }

    }

    /**
     * socket网络打印
     * @param timeOutSec 连接超时时间 单位：秒
     * @param bytes 打印指令
     */
    private fun sendToSocket(
        ip: String?,
        port: Int,
        timeOutSec: Int,
        bytes: ByteArray?,
        printStateListener: SocketPrinter.PrintStateListener?
    ) {
        // The coroutine is launched on GlobalScope, so this method returns at once and the outcome
        // reaches the caller only through the listener. The launch is not tied to the module's
        // lifetime.
        GlobalScope.launch(Dispatchers.IO) {
            var socket: Socket? = null
            var outputStream: OutputStream? = null
            try {
                // A host name that cannot be resolved throws here and is reported by the Throwable
                // branch.
                val inetAddress: InetAddress = Inet4Address.getByName(ip)
                val sockaddr: SocketAddress = InetSocketAddress(inetAddress, port)
                socket = Socket()
                // The timeout arrives in seconds and the connect call wants milliseconds, so 30
                // becomes 30000. This limit applies only to connecting.
                socket.connect(sockaddr, timeOutSec * 1000)
                outputStream = BufferedOutputStream(socket.getOutputStream())
                outputStream.write(bytes)
                outputStream.flush()
                printStateListener?.printSucc()
            } catch (e: SocketException) {
                printStateListener?.printFail("打印机连接失败!")
                e.printStackTrace()
            } catch (e: SocketTimeoutException) {
                printStateListener?.printFail("打印机连接超时!")
                e.printStackTrace()
            } catch (e: Throwable) {
                printStateListener?.printFail("打印机连接异常!" + e.message)
                e.printStackTrace()
            } finally {
                // The stream is closed before the socket, and both close quietly so a failure
                // while closing cannot replace the reported result.
                outputStream?.closeQuietly()
                socket?.closeQuietly()
            }
        }
    }

    /**
     * 解压缩 & 网络口打印
     */
    @ReactMethod
    fun socketDecompressPrint(params: ReadableMap, callback: Callback?) {
        try {

            // IP地址
            val ip: String? = params.getStringSafely("ip")
            // A missing or empty ip stops the call before any network work starts.
            if (ip.isNullOrEmpty()) {
                callback?.invoke("IP不能为空", null)
                return
            }
            // 端口号 默认9100
            val port: Int = params.getIntSafely("port", 9100)
            // 连接超时
            val timeout = params.getIntSafely("timeout", 30)
            // 打印指令集
            val cmdList: List<String>? = params.getStringArraySafely("cmdList")
            // An empty or missing command list is rejected the same way as a missing ip.
            if (cmdList.isNullOrEmpty()) {
                callback?.invoke("指令不能为空", null)
                return
            }
            // A missing decompressionType becomes 0 and is passed unchanged to
            // BytesUtils.decompressPrintCmdList.
            val decompressionType: Int = if (params.hasKey("decompressionType")) {
                params.getInt("decompressionType")
            } else {
                0
            }
            AppLog.d(
                MOUDULE_NAME
            ) {
                "socketDecompressPrint:ip:" + ip + "," +
                        "port:" + port + "," +
                        "timeout:" + timeout + "," +
                        "decompressionType:" + decompressionType + "," +
                        "cmd-size:" + cmdList.size
            }
            // Decompression errors are caught here so the caller receives a specific parse-error
            // message instead of the generic one from the outer catch.
            val printCmdList: ByteArray? = try {
                BytesUtils.decompressPrintCmdList(
                    cmdList,
                    decompressionType
                )
            } catch (e: Exception) {
                AppLog.e(MOUDULE_NAME) { e }
                callback?.invoke("打印指令解析出错", null)
                return
            }
            // The listener callbacks run later on the IO coroutine, after this method has already
            // returned.
            sendToSocket(ip, port, timeout, printCmdList, object : SocketPrinter.PrintStateListener {
                override fun printSucc() {
                    AppLog.d(
                        MOUDULE_NAME
                    ) {
                        "socketDecompressPrint:ip:" + ip + "," +
                                "port:" + port + "," +
                                "timeout:" + timeout + "," +
                                "decompressionType:" + decompressionType + "," +
                                "printSuccess"
                    }
                    callback?.invoke(null, "success")
                }

                override fun printFail(msg: String) {
                    AppLog.d(
                        MOUDULE_NAME
                    ) {
                        "socketDecompressPrint:ip:" + ip + "," +
                                "port:" + port + "," +
                                "timeout:" + timeout + "," +
                                "decompressionType:" + decompressionType + "," +
                                "printFail"
                    }
                    callback?.invoke(msg, null)
                }

            })
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()
            callback?.invoke("未知错误" + e.message, null)
        }
    }

    /**
     * 网络口打印
     */
    @ReactMethod
    fun socketPrint(params: ReadableMap, callback: Callback?) {
        try {
            // Missing ip or data become empty strings and are not validated here, so doLocalPrint
            // receives them as they are.
            val ip = if (params.hasKey("ip")) { params.getString("ip") } else { "" }
            val port: Int = params.getIntSafely("port", 9100)
            val data = if (params.hasKey("data")) { params.getString("data") } else { "" }
            AppLog.d(MOUDULE_NAME) { "socketPrint:ip:" + ip + "," +
                    "port:" + port + "," + "data:" + data}
            // Success or failure comes back only through the listener, which maps it onto the
            // error-first callback.
            SocketPrinter.doLocalPrint(ip, port, data, object : SocketPrinter.PrintStateListener {
                override fun printSucc() {
                    callback?.invoke(null, "success")
                }

                override fun printFail(msg: String) {
                    callback?.invoke(msg, null)
                }
            })
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()
            callback?.invoke("未知错误" + e.message, null)
        }
    }

    companion object {
        const val MOUDULE_NAME = "PrintRNModule"
    }

}
