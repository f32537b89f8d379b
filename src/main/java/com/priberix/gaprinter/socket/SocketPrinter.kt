/*
 * Prints a comma-separated byte command on a network printer over a raw socket, inside an
 * IO-dispatcher coroutine, so the caller returns at once. The command is parsed into bytes, then
 * GpConnecter opens the socket and writes them. Results go to the optional PrintStateListener from
 * that background thread. An opened socket is closed in the finally block.
 */
package com.priberix.gaprinter.socket

import android.text.TextUtils
import com.priberix.gacommon.log.GALog
import java.io.IOException
import java.net.Socket
import java.net.SocketException
import java.net.SocketTimeoutException
import java.util.Vector
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object SocketPrinter {

    // command 为逗号分隔的字节数值
    @JvmOverloads
    fun doLocalPrint(
        ip: String?,
        port: Int = 9100,
        command: String,
        printStateListener: PrintStateListener?
    ) {

        GlobalScope.launch(Dispatchers.IO){
            val v = Vector<Byte>()

            // Empty tokens are skipped, and each other token is parsed as an Int and narrowed to a
            // byte. For example, "1,,300," gives bytes 1 and 44, since 300 wraps by 256.
            val strs = command.split(",")

            try {
                strs.forEach {

                    if (!TextUtils.isEmpty(it)) {
                        v.add(it.toInt().toByte())
                    }
                }
            } catch (e: NumberFormatException) {
                // Any token that is not a plain integer, including one with spaces such as " 2",
                // ends the call here, before a socket is opened.
                printStateListener?.printFail("打印指令格式错误!" + e.message)
                return@launch
            }

            val gpConn = GpConnecter()
            var socket: Socket? = null
            try {
                socket = gpConn.ethernetSocket(ip, port)

                if (socket != null) {
                    gpConn.writeDataImmediately(v, socket.getOutputStream())
                }
                printStateListener?.printSucc()
            } catch (e: SocketException) {
                printStateListener?.printFail("打印机连接失败!")
            } catch (e: SocketTimeoutException) {
                printStateListener?.printFail("打印机连接超时!")
            } catch (e: Exception) {
                printStateListener?.printFail("打印机连接异常!" + e.message)
                e.printStackTrace()
            } finally {
                if (socket != null) {
                    try {
                        socket.close()
                    } catch (e: IOException) {
                        GALog.e("ioexception = " + e.message)
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Callbacks run on the IO coroutine, not on the thread that called doLocalPrint.
     */
    interface PrintStateListener {
        fun printSucc()

        fun printFail(msg: String)
    }


}
