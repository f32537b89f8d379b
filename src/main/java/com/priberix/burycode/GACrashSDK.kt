/*
 * Sets up xCrash to record Java and native crashes, sends each crash report to Logan as an
 * app_exception event, and then deletes the report file. initSDK has to run first. It registers a
 * native callback that sends a report at once when emergency content is present, and it starts a
 * thread that sends every tombstone already on disk. sendThenDeleteCrashLog parses a report into a
 * map, picks an event code by crash type, and hashes the start of the stack trace with SHA-256, so
 * crashes with the same leading stack text get the same exception_type.
 */
package com.priberix.burycode

import android.content.Context
import android.util.Log
import com.priberix.sdk.holmes.Logan
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import org.json.JSONObject
import xcrash.TombstoneManager
import xcrash.TombstoneParser
import xcrash.XCrash

object GACrashSDK {
    private const val TAG = "GACrashSDK"

    /**
     * Needs an application Context. Java and native crashes are rethrown after they are recorded,
     * and xCrash keeps at most three logs of each kind.
     */
    fun initSDK(ctx: Context, appVersion: String) {

        XCrash.init(
                ctx,
                XCrash.InitParameters()
                        .setAppVersion(appVersion)
                        .setJavaRethrow(true)
                        .setJavaLogCountMax(3)
                        .setJavaDumpFds(false)
                        .setJavaDumpNetworkInfo(false)
                        .setJavaDumpAllThreads(false)
                        .setNativeRethrow(true)
                        .setNativeLogCountMax(3)
                        .setNativeDumpAllThreads(false)
                        .setNativeCallback { logPath, emergency ->
                            //上传原生报错日志到服务端
                            Log.d(TAG, logPath)
                            // With emergency content the report is sent and deleted right away.
                            // Otherwise it only gets two extra sections appended and stays on disk
                            // until a later getAllTombstones pass sends it.
                            if (null != emergency) {
                                //这里是重要的日志
                                sendThenDeleteCrashLog(ctx, logPath, emergency)
                            } else {
                                //向xCrash报错日志文件追加自定义的内容，可选
                                TombstoneManager.appendSection(logPath, "expanded_key_1", "expanded_content")
                                TombstoneManager.appendSection(logPath, "expanded_key_2", "expanded_content_row_1\nexpanded_content_row_2")
                            }
                        }
                        .setNativeDumpElfHash(false)
                        .setNativeDumpFds(false)
                        .setNativeDumpMap(false)
                        .setNativeDumpNetwork(false).setLogFileMaintainDelayMs(1000)
        )

        Log.d(TAG, "xCrash SDK init: end")

        //开启线程，发送已有的日志文件，然后删除文件
        Thread { TombstoneManager.getAllTombstones().forEach { file ->
                try {
                    // A failure on one file is printed and skipped, so the remaining tombstones
                    // are still sent.
                    sendThenDeleteCrashLog(ctx, file.absolutePath, null)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }.start()

    }

    /**
     * 发送异常日志到服务端，然后删除文件
     * @param ctx 上下文
     * @param logPath 日志文件路径
     * @param emergency 快速访问的内容
     */
    private fun sendThenDeleteCrashLog(ctx: Context, logPath: String, emergency: String?) {
        val crashMap = try {
            TombstoneParser.parse(logPath, emergency)
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }

        val crashLogJsonObject = JSONObject(crashMap).toString()
        val split = logPath.split(".")
        // Any Crash type other than java or native returns early, before deleteTombstone runs, so
        // that file stays on disk.
        val type = crashMap?.get("Crash type")

        var stacktrace: String
        val msg = StringBuffer()
        val apm :Int
        // Java crashes use event code 6100 and native crashes use 6101. The stack text comes from
        // the java stacktrace key or from the parser's backtrace key.
        when (type) {
            "java" -> {
                apm = 6100
                if (crashMap != null) {
                    msg.append(crashMap["java stacktrace"])
                }
                stacktrace = msg.toString()
            }
            "native" -> {
                apm = 6101
                // Native crashes read their backtrace from the native backtrace key.
                msg.append(crashMap?.get(TombstoneParser.keyBacktrace))
                stacktrace = msg.toString()
            }
            else -> {
                return
            }
        }
        val msgLog = HashMap<String, String>()
        val exceptionBrief = StringBuffer()
        try {
            // Keeps the text before the first "at " plus the first frame after it. For example,
            // "E: boom\n\tat a.b()\n\tat c.d()" splits into three parts and gives "E:
            // boom\n\ta.b()\n\t". Text that has no "at " is used whole.
            val split = stacktrace.split("at ")
            if (split.size > 1) {
                for (i in 0..1) {
                    exceptionBrief.append(split[i])
                }
            } else {
                exceptionBrief.append(stacktrace)
            }
        } catch (e: Exception) {
            exceptionBrief.append(stacktrace)
        }

        // exception_type is the SHA-256 hex of that brief, exception_msg is the whole parsed
        // report as JSON, and exception_brief carries the full stack text.
        msgLog["exception_type"] = shaEncrypt(exceptionBrief.toString())
        msgLog["exception_msg"] = crashLogJsonObject
        msgLog["exception_brief"] = stacktrace
        Logan.w(msgLog, apm, null, "app_exception")
        TombstoneManager.deleteTombstone(logPath)
    }

    /**
     * Returns the 64-character lowercase hex SHA-256 of the string's UTF-8 bytes, or an empty
     * string if SHA-256 is unavailable.
     */
    fun shaEncrypt(strSrc: String): String {
        var encName = "SHA-256"
        var strDes: String
        val bt = strSrc.toByteArray()
        try {
            val md = MessageDigest.getInstance(encName)
            md.update(bt)
            strDes = byte2Hex(md.digest())
        } catch (e: NoSuchAlgorithmException) {
            return ""
        }
        return strDes
    }

    private fun byte2Hex(bts: ByteArray): String {
        var des = ""
        var tmp: String? = null
        for (i in bts.indices) {
            // Masking with 0xFF maps negative bytes to 0–255, so -1 becomes ff. A single digit
            // gets a leading zero, so 10 becomes 0a and every byte yields two characters.
            tmp = (bts[i].toInt() and 0xFF).toString(16)
            des += if (tmp.length == 1) {
                "0$tmp"
            } else {
                tmp
            }
        }
        return des
    }
}
