/*
 * Downloads an APK with a progress dialog and installs it once the download finishes. It needs a
 * current activity from ActivityCompat and returns without doing anything when there is none. The
 * dialog is created on that activity. Every GADownloadManager callback moves to the main
 * dispatcher before it touches the dialog or starts the install, and results come back only
 * through the listener.
 */
package com.priberix.gaappupdate

import android.util.Log
import com.priberix.gaappupdate.view.AppProgressDialog
import com.priberix.ganetwork.GADownloadManager
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 下载APK，下载回调中切换到主线程更新弹窗
 */
suspend fun ApkVersionManager.downloadApkCoroutine(
    downloadUrl: String,
    forceInstall: Boolean,
    packageName: String?
) {
    val currentActivity = ActivityCompat.getCurrentActivity() ?: return

    val downloadDialog = AppProgressDialog(currentActivity)
    downloadDialog.show()

    val strs = downloadUrl.split("/")
    val fileName = strs[strs.size - 1]

    val headers = HashMap<String, String>()
    headers[CONTENT_TYPE] = MULTI_DATA

    GADownloadManager.getInstance().download(downloadUrl, headers, downloadApkDir, fileName,
            object : GADownloadManager.DownloadListener {
                override fun onProgress(progress: Int) {
                    GlobalScope.launch(Dispatchers.Main) {
                        downloadDialog.updateProgressNumber(progress)
                        Log.d("AppUpdate", "manager 下载中.." + progress)
                    }
                }

                override fun onSuccess(file: File) {
                    GlobalScope.launch(Dispatchers.Main) {
                        Log.d("AppUpdate", "manager 下载成功 $forceInstall")
                        Log.d("AppUpdate", "manager 弹窗dissmiss")
                        downloadDialog.dismiss()
                        installApk(file, currentActivity, packageName, forceInstall)
                    }
                }

                // On failure the dialog stays open in its error state; pressing retry closes it
                // and starts a new download through downloadApk with the same URL and package
                // name.
                override fun onFailed(e: Exception) {//下载失败
                    GlobalScope.launch(Dispatchers.Main) {
                        Log.d("AppUpdate", "更新失败")
                        downloadDialog.showError()
                        downloadDialog.setTryAginClickLisenter(object : AppProgressDialog.OnTryAaginClickLisenter {
                            override fun tryAgain() {
                                downloadDialog.dismiss()
                                downloadApk(downloadUrl, packageName)
                            }
                        })
                    }
                }

            })
}
