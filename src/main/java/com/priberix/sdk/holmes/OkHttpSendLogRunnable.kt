/*
 * Uploads log files one after another on the calling thread, blocking on each request. run walks
 * config.loganModels in order and builds one multipart POST per file. Each file yields one
 * UploadTaskResult, whether the call succeeds, returns an error status or throws. The listener, if
 * set, gets onProgress before each upload and onSingleProgress after it, then onComplete once with
 * every result in model order; with no models it gets only onComplete with an empty list.
 */
package com.priberix.sdk.holmes

import com.priberix.sdk.holmes.protocol.SendRunnableConfig
import com.priberix.sdk.holmes.protocol.UploadTaskResult
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import java.util.concurrent.TimeUnit

/**
 * Uploads day files one after another (multipart, field "file" and "date") to the configured
 * URL with the common headers and, per file, its dynamic headers; tells the listener how far it
 * got and, at the end, how each file fared.
 */
class OkHttpSendLogRunnable(private val config: SendRunnableConfig) : Runnable {

    /**
     * Counts start at 1: for three files, currentCount runs 1, 2, 3 while totalCount stays 3.
     */
    interface MutiFileUpLoadListener {
        fun onProgress(totalCount: Int, currentCount: Int)
        fun onSingleProgress(totalCount: Int, currentCount: Int, currentTotalBytes: Long, currentRemainingBytes: Long, done: Boolean)
        fun onComplete(list: List<UploadTaskResult>?)
    }

    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    override fun run() {
        val models = config.loganModels
        val listener = config.progressListener
        val results = ArrayList<UploadTaskResult>()
        models.forEachIndexed { index, model ->
            listener?.onProgress(models.size, index + 1)
            val length = model.file.length()
            val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("date", model.date)
                .addFormDataPart("file", model.file.name, model.file.asRequestBody("application/octet-stream".toMediaTypeOrNull()))
                .build()
            val builder = Request.Builder().url(config.mUploadLogUrl).post(body)
            config.commonHeaders.forEach { (k, v) -> builder.addHeader(k, v) }
            // dynamicHeaders is matched to files by position, so a file past the end of that list
            // gets only the common headers.
            config.dynamicHeaders.getOrNull(index)?.forEach { (k, v) -> builder.addHeader(k, v) }
            val result = try {
                // use closes the response body, and any exception, such as a timeout, becomes a
                // failed result, so the remaining files are still tried.
                client.newCall(builder.build()).execute().use {
                    if (it.isSuccessful) UploadTaskResult(model.date, false, "ok")
                    else UploadTaskResult(model.date, true, "http ${it.code}")
                }
            } catch (e: Exception) {
                UploadTaskResult(model.date, true, e.toString())
            }
            // Called once per file, after its upload, with done true: remaining bytes are the
            // whole length on failure and 0 on success, so a failed 2048-byte file reports 2048
            // and 2048.
            listener?.onSingleProgress(models.size, index + 1, length, if (result.fail) length else 0L, true)
            results.add(result)
        }
        listener?.onComplete(results)
    }
}
