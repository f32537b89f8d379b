/*
 * Shows a dialog the user cannot cancel and uploads the log files for the given models' dates on a
 * background thread, with this object as the upload listener. The listener callbacks may arrive
 * off the main thread, so each one posts its dialog update to a main-looper Handler. Those updates
 * read the dialog and context that show sets, so they change nothing before show has run. At the
 * end the message lists the dates of failed files, or reports success.
 */
package com.priberix.apmlog.pages

import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.priberix.apmlog.R
import com.priberix.apmlog.utils.ApmLogInit
import com.priberix.sdk.holmes.Logan
import com.priberix.sdk.holmes.OkHttpSendLogRunnable
import com.priberix.sdk.holmes.protocol.SendRunnableConfig
import com.priberix.sdk.holmes.protocol.UploadTaskResult

/**
 * Uploads the chosen day files to ApmLogInit.UPLOAD_HOST and shows how far it got and, at the
 * end, which files failed.
 */
class ApmProcessDialog(private val models: MutableList<ApmLogModel>) : OkHttpSendLogRunnable.MutiFileUpLoadListener {

    private val handler = Handler(Looper.getMainLooper())
    private var dialog: AlertDialog? = null
    private var context: Context? = null

    fun show(context: Context) {
        this.context = context
        // The close button has a null listener, which still dismisses the dialog; nothing here
        // stops the upload thread.
        dialog = AlertDialog.Builder(context)
            .setTitle(R.string.apm_string_upload)
            .setMessage(context.getString(R.string.apm_string_uploading, 0, models.size))
            .setCancelable(false)
            .setPositiveButton(R.string.apm_string_close, null)
            .show()
        // The URL is the host joined directly to the path. Empty headers are used when none are
        // set. The model list starts empty and is filled on the worker thread.
        val config = SendRunnableConfig(ApmLogInit.UPLOAD_HOST + ApmLogInit.ESC_LOG_UPLOAD,
            ApmLogInit.headerParams ?: hashMapOf(), arrayListOf(), this)
        Thread {
            // Both the Logan model lookup and the upload run on this thread, off the main thread.
            config.loganModels = Logan.getLoganModels(models.map { it.fileDate })
            OkHttpSendLogRunnable(config).run()
        }.start()
    }

    override fun onProgress(totalCount: Int, currentCount: Int) {
        handler.post { dialog?.setMessage(context?.getString(R.string.apm_string_uploading, currentCount, totalCount)) }
    }

    /**
     * Per-file byte progress is ignored; only the file count is shown.
     */
    override fun onSingleProgress(totalCount: Int, currentCount: Int, currentTotalBytes: Long, currentRemainingBytes: Long, done: Boolean) {
    }

    override fun onComplete(list: List<UploadTaskResult>?) {
        // A null result list is treated as empty, which reports success.
        val failed = list.orEmpty().filter { it.fail }
        handler.post {
            dialog?.setMessage(
                if (failed.isEmpty()) context?.getString(R.string.apm_string_upload_done)
                else context?.getString(R.string.apm_string_upload_failed, failed.joinToString { it.date })
            )
        }
    }
}
