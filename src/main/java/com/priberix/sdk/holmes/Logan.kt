package com.priberix.sdk.holmes

import android.content.Context
import android.util.Base64
import com.google.gson.Gson
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.sdk.holmes.biz.APMBizConfig
import com.priberix.sdk.holmes.biz.printWriteLog
import com.priberix.sdk.holmes.protocol.Constants
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The app's log store: each record is a JSON line (code, use type, message, time), encrypted
 * with the configured AES key and IV, appended to the file of its day. Nothing is written before
 * init; files older than the configured days are removed at init.
 */
object Logan {

    private val gson = Gson()
    /**
     * One thread writes, so records reach the file in the order w was called and appends never
     * interleave.
     */
    private val writer = Executors.newSingleThreadExecutor()
    private var config: LoganConfig? = null
    private var debug = false

    @JvmStatic
    fun setDebug(debug: Boolean) {
        this.debug = debug
    }

    @JvmStatic
    fun init(context: Context, config: LoganConfig) {
        this.config = config
        val dir = File(config.path)
        dir.mkdirs()
        // With day = 7 the cutoff is now - 604,800,000 ms. A file's name parses to midnight of its
        // date.
        val oldest = System.currentTimeMillis() - config.day * 24L * 3600 * 1000
        dir.listFiles()?.forEach {
            // Names that are not yyyy-MM-dd give null and are kept.
            val time = runCatching { dayFormat().parse(it.name)?.time }.getOrNull()
            if (time != null && time < oldest) {
                it.delete()
            }
        }
    }

    fun isInit(): Boolean = config != null

    @JvmStatic
    fun w(log: Any?, type: Int) {
        w(log, type, null, null)
    }

    @JvmStatic
    fun w(log: Any?, type: Int, cusCode: String?, useType: String?) {
        // Before init, records are dropped. The config at call time goes with the task.
        val config = config ?: return
        // A linked map keeps the JSON keys in this order.
        val record = linkedMapOf<String, Any?>(
            Constants.apm_attrs_apm_code to type,
            "cus_code" to cusCode,
            Constants.Type.apm_attrs_type to useType,
            Constants.apm_project to APMBizConfig.project,
            Constants.apm_apm_message to log,
            "time" to System.currentTimeMillis()
        )
        val line = gson.toJson(record)
        if (debug) {
            // Only this debug copy is unencrypted.
            printWriteLog(line)
        }
        writer.execute { append(config, line) }
    }

    /** Waits until the records written so far are in their files. */
    @JvmStatic
    fun flush() {
        // The empty task runs after every task queued before it, so its end means they are
        // written. Interruption is swallowed.
        runCatching { writer.submit {}.get() }
    }

    /** Every day file, by date, with its size in bytes. */
    @JvmStatic
    fun getAllFilesInfo(): Map<String, Long> {
        flush()
        val dir = File(config?.path ?: return emptyMap())
        // yyyy-MM-dd names sort by text in date order.
        return dir.listFiles()?.filter { it.isFile }?.sortedBy { it.name }
            ?.associate { it.name to it.length() } ?: emptyMap()
    }

    /** The files of the given dates that exist, for upload. */
    @JvmStatic
    fun getLoganModels(dates: List<String>): List<LoganModel> {
        flush()
        val dir = File(config?.path ?: return emptyList())
        // Dates without a file are dropped, so the result can be shorter than dates and its
        // indexes can differ from theirs.
        return dates.map { LoganModel(it, File(dir, it)) }.filter { it.file.exists() }
    }

    /** Reads a day file back, one decrypted record a line. */
    @JvmStatic
    fun read(file: File): List<String> {
        val config = config ?: return emptyList()
        // Each line is encrypted on its own. A line that does not decrypt throws and ends the
        // whole read.
        return file.readLines().filter { it.isNotEmpty() }.map { String(cipher(config, Cipher.DECRYPT_MODE).doFinal(Base64.decode(it, Base64.NO_WRAP))) }
    }

    private fun append(config: LoganConfig, line: String) {
        try {
            val file = File(config.path, dayFormat().format(Date()))
            // The directory is made again in case it was removed after init.
            file.parentFile?.mkdirs()
            // With 10 MB the limit is 10,485,760 bytes. The size is checked before writing, so the
            // last line may pass it, and later records of that day are dropped.
            if (file.length() >= config.maxFileMb * 1024 * 1024) {
                return
            }
            val encrypted = Base64.encodeToString(cipher(config, Cipher.ENCRYPT_MODE).doFinal(line.toByteArray()), Base64.NO_WRAP)
            FileOutputStream(file, true).use { it.write((encrypted + "\n").toByteArray()) }
        } catch (e: Exception) {
            // A failed write loses only this record.
            CollectionTryCatchInfo.collectCatchException(e)
        }
    }

    /**
     * A new Cipher on each call, since read and the writer thread can run at the same time.
     */
    private fun cipher(config: LoganConfig, mode: Int): Cipher {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(mode, SecretKeySpec(config.encryptKey16, "AES"), IvParameterSpec(config.encryptIv16))
        return cipher
    }

    /**
     * A new format on each call, since SimpleDateFormat cannot be shared across threads. Locale.US
     * keeps the digits ASCII so names parse back.
     */
    private fun dayFormat() = SimpleDateFormat("yyyy-MM-dd", Locale.US)
}
