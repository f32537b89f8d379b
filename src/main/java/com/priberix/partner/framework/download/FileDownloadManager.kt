/*
 * Downloads a remote file into the device's public Downloads directory while a progress dialog is
 * shown, and can then open it in an in-app document viewer. downloadFile works out a file name,
 * rejects names that would resolve outside that directory, shows the dialog, and passes the
 * request with headers and cookie to GADownloadManager. The listener callbacks update or dismiss
 * the dialog and post toasts on the main dispatcher. previewFile is downloadFile with autoOpen on.
 */
package com.priberix.partner.framework.download

import android.content.Context
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.widget.ProgressBar
import android.widget.TextView
import com.priberix.ganetwork.GADownloadManager
import com.priberix.garouter.navigator.GANavigator
import com.priberix.partner.framework.R
import com.priberix.partner.framework.page.web.WebCookieUtil
import com.priberix.partner.framework.util.biz.BizUtils
import com.priberix.partner.framework.util.extensionkit.toast
import com.priberix.partner.framework.view.dialog.OSDialog
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * FileDownloadManager
 * @description 文件下载管理
 */
object FileDownloadManager {

    private val tag = FileDownloadManager::class.java.simpleName
    /**
     * Resolved once, on first use of the object; every download is saved here.
     */
    private val downloadFilePath =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath

    /**
     * 下载文件(支持在线预览文件)
     *
     * @param context 上下文
     * @param url 下载地址
     * @param fileName 文件名称
     * @param autoOpen 自动打开
     **/
    @JvmOverloads
    fun downloadFile(context: Context, url: String, fileName: String?, autoOpen: Boolean = false) {
        val fileSavePath = downloadFilePath
        val urlList = url.split("/")
        val finalFileName = if (fileName.isNullOrEmpty()) urlList[urlList.size - 1] else fileName
        // Runs before any UI is created, so a rejected name only logs and toasts.
        if (!isInsideDownloadDir(fileSavePath, finalFileName)) {
            Log.d(tag, "onFailed invalid file name $finalFileName")
            context.toast("文件下载失败!")
            return
        }

        val contentLayout = LayoutInflater.from(context).inflate(R.layout.file_download_progress_layout, null)
        val progressBar = contentLayout.findViewById<ProgressBar>(R.id.dialog_progress_bar)
        val progressTV = contentLayout.findViewById<TextView>(R.id.dialog_progress_tv)
        val dialog = OSDialog.OSDBuilder().setCustomWholeView(contentLayout).setAppearStyle(OSDialog.AppearStyle.MIDDLE)
            .setOutCancel(false).dialogBuild()
        dialog.show(context)

        val headMap = BizUtils.getHeader()
        // Overwrites any Cookie entry from getHeader so the request carries the web session's
        // cookie.
        headMap["Cookie"] = WebCookieUtil.getCookieValue()
        GADownloadManager.getInstance().download(
            url, headMap, fileSavePath, finalFileName, object : GADownloadManager.DownloadListener {
                override fun onSuccess(file: File?) {
                    // 这里是下载完成时执行的代码
                    Log.d(tag, "onSuccess $file")
                    dialog.dismiss()
                    if (autoOpen) {
                        // The downloaded file's path is passed as the path query parameter of the
                        // viewer route.
                        GANavigator.getInstance()
                            .forward("app://com.priberix.partner.framework.page.docviewer.DmTbsReaderViewPage?path=${file?.path}")
                    }
                    GlobalScope.launch(Dispatchers.Main) {
                        context.toast("文件下载成功~")
                    }
                }

                override fun onProgress(progress: Int) {
                    // 这里是下载进度发生变化时执行的代码
                    Log.d(tag, "onProgress $progress")
                    // Progress view updates are posted to the Main dispatcher rather than run on
                    // the callback's thread.
                    GlobalScope.launch(Dispatchers.Main) {
                        progressBar.progress = progress
                        // A progress of 42 shows as "42 %".
                        progressTV.text = "$progress %"
                    }
                }

                override fun onFailed(e: Exception?) {
                    // 这里是下载失败时执行的代码
                    Log.d(tag, "onFailed $e")
                    dialog.dismiss()
                    GlobalScope.launch(Dispatchers.Main) {
                        context.toast("文件下载失败!")
                    }
                }
            })
    }

    /**
     * 在线预览文件
     *
     * @param context 上下文
     * @param url 下载文件地址
     * @param fileName 文件名称
     **/
    fun previewFile(context: Context, url: String, fileName: String?) {
        downloadFile(context, url, fileName, autoOpen = true)
    }

    /**
     * Canonical paths resolve "..", so "../x.pdf" lands outside base and fails the prefix test.
     * Adding the separator rejects base itself (an empty name) and siblings such as "Downloads2".
     * Any exception during canonicalization yields false.
     */
    private fun isInsideDownloadDir(dirPath: String, fileName: String): Boolean = runCatching {
        val base = File(dirPath).canonicalFile
        val target = File(base, fileName).canonicalFile
        target.path.startsWith(base.path + File.separator)
    }.getOrDefault(false)
}
