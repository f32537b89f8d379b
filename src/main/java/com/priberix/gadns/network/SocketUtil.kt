/*
 * Times a TCP connect to port 80 of an ip and passes the result to the given DSCache.IpSpeed
 * callback, or a penalty value if the connect fails. The object holds one Socket, which is reused
 * across calls and replaced once it has been closed.
 */
package com.priberix.gadns.network

import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.gadns.DSCache
import com.priberix.gadns.DSCacheManager
import com.priberix.gadns.model.ReportModel

import java.net.InetSocketAddress
import java.net.Socket

object SocketUtil {

    var socket = Socket()

    fun testSpeed(ip: String, ipSpeed: DSCache.IpSpeed) {
        try {
            try {
                // The finally block closes the socket after every attempt, so every call after the
                // first creates a fresh socket here.
                if (socket.isClosed) {
                    socket = Socket()
                }
                val start = System.currentTimeMillis()
                // Blocks for up to 2000 ms. The elapsed wall-clock time in milliseconds is
                // reported as the speed.
                socket.connect(InetSocketAddress(ip, 80), 2000)
                val end = System.currentTimeMillis()
                ipSpeed.handleIpSpeedResult(ip, (end - start).toInt())
            } catch (e: Exception) {
                // On failure, reports one more than ip_test_speed_max_overtime_rtt, so the failed
                // ip always exceeds that limit. It also saves an ipError report whose timestamp
                // has timestampgap subtracted.
                ipSpeed.handleIpSpeedResult(ip, DSCacheManager.ip_test_speed_max_overtime_rtt + 1)
                DSCache.saveErrorInfo(
                    ReportModel(
                        (System.currentTimeMillis() - DSCacheManager.timestampgap).toString(),
                        DSCacheManager.reportCode.ipError,
                        "ip:" + ip + "测速异常：" + e.message
                    )
                )
            }

        } catch (e: Throwable) {
            // Catches anything that escapes the inner handler, such as an exception thrown inside
            // that catch block. It is recorded and then rethrown.
            CollectionTryCatchInfo.collectCatchException(e)
            throw e
        } finally {
            try {
                // Errors while closing the socket are swallowed, so they cannot replace the result
                // or the rethrown error.
                socket.close()
            } catch (e: Exception) {
            }
        }
    }
}
