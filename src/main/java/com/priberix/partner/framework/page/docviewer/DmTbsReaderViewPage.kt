/*
 * Opens a local document in the X5/TBS reader view when a TBS core is installed, and otherwise
 * shows a panel offering to download the core or hand the file to another app. onPageInit applies
 * TBS settings first, then reads the "path" page parameter, opens the file and wires the click
 * listeners. The path field keeps the file path for the third-party-app button. downloadTbs shows
 * a progress dialog and registers a TbsListener whose callbacks update that dialog, retry failed
 * downloads while downTbsCount allows, and offer an app restart after installation.
 */
package com.priberix.partner.framework.page.docviewer

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.priberix.burycode.CollectionGalleonAction
import com.priberix.partner.framework.R
import com.priberix.partner.framework.page.docviewer.docview.MapTable
import com.priberix.partner.framework.page.docviewer.docview.MyTbsReadView
import com.priberix.partner.framework.page.web.utils.BaseStatusBarPage
import com.priberix.partner.framework.util.toast
import com.priberix.partner.framework.view.dialog.OSDialog
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.TbsDownloader
import com.tencent.smtt.sdk.TbsListener

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DmTbsReaderViewPage(context: Context) : BaseStatusBarPage(context) {

    private val tag = DmTbsReaderViewPage::class.java.simpleName

    /**
     * Set only when the page parameters contain "path"; the third-party-app button reads it later,
     * so it must hold the opened file's path.
     */
    var path: String = ""
    /**
     * Counts failed downloads; a retry happens only while it is below 3 and the increment follows
     * the retry, so counts 0, 1 and 2 each cause one retry, three in total.
     */
    var downTbsCount = 0

    override fun onPageInit() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.docviewer.DmTbsReaderViewPage", "onPageInit")
        super.onPageInit()
        // initTBS runs before openFile so its settings are applied before canUseX5Tbs decides
        // which panel to show.
        initTBS()
        Log.d(tag, "onPageInit")
        // Missing or empty params skip opening the file, leaving only the listeners wired.
        if (null != pageParams && pageParams.isNotEmpty()) {
            if (pageParams.containsKey("path")) {
                // If the key maps to null, toString gives the text "null", which openFile treats
                // as a file name like any other.
                path = pageParams["path"].toString()
                openFile(path)
            }
        }
        initListener()
    }

    private fun initListener() {
        findViewById<LinearLayout>(R.id.ll_title_back).setOnClickListener {
            navigator.backward()
        }
        findViewById<TextView>(R.id.tv_title_name).setOnLongClickListener {
            // Long-pressing the title forwards the navigator to a TBS debug page.
            navigator.forward("http://debugtbs.qq.com")
            true
        }

        findViewById<TextView>(R.id.tv_download_tbs_btn).setOnClickListener {
            downloadTbs()
        }
        findViewById<TextView>(R.id.tv_open_by_third_app_btn).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val uri: Uri = Uri.parse(path)
            // The MIME type comes from MapTable.getMIMEType for the same path, so the receiving
            // app is matched by type as well as data.
            intent.setDataAndType(uri, MapTable.getMIMEType(path))
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                toast("没有可以打开此文件的应用")
            }

        }

    }

    private fun openFile(filepath: String) {
        val file = File(filepath)
        Log.e(tag, "openFile:" + file)
        if (file.exists()) {
            findViewById<TextView>(R.id.tv_title_name).text = file.name
            // The reader is used only when a TBS core version is installed; otherwise it is hidden
            // and the download tips panel is shown.
            if (canUseX5Tbs()) {
                findViewById<MyTbsReadView>(R.id.my_tbs_view).visibility = View.VISIBLE
                // The file reaches the reader through this callback, which is registered before
                // show() is called.
                findViewById<MyTbsReadView>(R.id.my_tbs_view).setGetFilepathListener {
                    it.display(file)
                }
                findViewById<MyTbsReadView>(R.id.my_tbs_view).show()
            } else {
                findViewById<LinearLayout>(R.id.ll_tbs_download_tips).visibility = View.VISIBLE
                findViewById<MyTbsReadView>(R.id.my_tbs_view).visibility = View.GONE
            }
        } else {
            // Posted: onPageInit runs before the navigator has shown this page.
            post { navigator.backward() }
            toast("${file.name}文件不存在")
        }

    }


    fun canUseX5Tbs(): Boolean {
        // Any version other than 0 counts as a usable core.
        val canLoadX5: Boolean = QbSdk.getTbsVersion(context) != 0
        return canLoadX5
    }

    fun downloadTbs() {
        //下载X5内核插件
        Log.e(tag, "downloadTbs downTbsCount:" + downTbsCount)
        QbSdk.reset(context)
        val view: View = LayoutInflater.from(context).inflate(R.layout.file_download_progress_layout, null)
        val progressbar: ProgressBar? = view.findViewById(R.id.dialog_progress_bar)
        val progressTv: TextView? = view.findViewById(R.id.dialog_progress_tv)
        // With outCancel false, touching outside does not close the dialog, so it stays until a
        // download failure or an install result dismisses it.
        val progressDialog: OSDialog = OSDialog.Builder {
            customWholeView = view
            appearStyle = OSDialog.AppearStyle.MIDDLE
            outCancel = false
        }.dialogBuild()
        progressDialog.show(context)
        QbSdk.setTbsListener(object : TbsListener {
            override fun onDownloadFinish(code: Int) {
                Log.e(tag, "下载X5内核完成: " + code)
                // Codes above 100 count as failure and 100 as success. On failure this dialog is
                // dismissed, and a retry opens a new dialog and registers a new listener.
                if (code > 100) {
                    Toast.makeText(context, "下载文件插件失败，尝试重新下载", Toast.LENGTH_SHORT).show()
                    progressDialog.dismiss()
                    if (downTbsCount < 3) {
                        downloadTbs()
                    }
                    downTbsCount++
                } else if (code == 100) {
                    Log.e(tag, "下载X5内核成功")
                }
            }

            override fun onInstallFinish(code: Int) {
                Log.e(tag, "安装X5内核进度: " + code)
                Toast.makeText(context, "正在为您安装文件插件...", Toast.LENGTH_SHORT).show()
                // Only install codes above 100 close the progress dialog and ask whether to
                // restart; the right button calls reStartApp and the left one does nothing.
                if (code > 100) {
                    progressDialog.dismiss()
                    OSDialog.Builder {
                        title = resources.getString(R.string.tbs_downloaded_restart_app)
                        showLeft = true
                        leftCall = {

                        }
                        rightCall = {
                            reStartApp()

                        }
                        showLeft = true
                    }.dialogBuild().show(context)
                }
            }

            override fun onDownloadProgress(progress: Int) {
                Log.e(tag, "下载X5内核进度: " + progress)
                // View updates are launched on Dispatchers.Main so they run on the UI thread
                // whichever thread delivers the progress.
                GlobalScope.launch(Dispatchers.Main) {
                    progressbar?.progress = progress
                    progressTv?.text = "$progress%"
                }
            }
        })

        // The listener is set before the download starts, so early callbacks reach it.
        TbsDownloader.startDownload(context)

        Toast.makeText(context, "正在为你下载X5内核", Toast.LENGTH_SHORT).show()
    }


    fun initTBS() {
        var canLoadX5: Boolean = QbSdk.canLoadX5(context.applicationContext)
        Log.e(tag, "IsInitX5Environment():" + QbSdk.getIsInitX5Environment())
        Log.e(tag, "canLoadX5:" + canLoadX5)
        Log.e(tag, "isTbsCoreInited:" + QbSdk.isTbsCoreInited())
        Log.e(tag, "getIsSysWebViewForcedByOuter:" + QbSdk.getIsSysWebViewForcedByOuter())
        Log.e(tag, "getTbsVersion:" + QbSdk.getTbsVersion(context))
        //是否可以下载X5海外internal内核
        val needDownload = TbsDownloader.needDownload(context, TbsDownloader.DOWNLOAD_OVERSEA_TBS)
        Log.e(tag, "needDownload:" +  needDownload)

        // Only when no core version is installed are the speedy-classloader and dex-loader-service
        // options set and downloads allowed without Wi-Fi.
        if (!canUseX5Tbs()) {
            Log.e(tag, "获取不到版本号,重新下载")
            var map = hashMapOf<String, Any>()
            map["use_speedy_classloader"] = true
            map["use_dexloader_service"] = true
            QbSdk.initTbsSettings(map)
            QbSdk.setDownloadWithoutWifi(true);
        }

    }

    override fun onPageDestroy() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.docviewer.DmTbsReaderViewPage", "onPageDestroy")
        super.onPageDestroy()
        findViewById<MyTbsReadView>(R.id.my_tbs_view).onStop()
    }

    /**
     * 重启应用程序
     */
    fun reStartApp() {
        // getLaunchIntentForPackage returns null when the package has no launcher activity.
        val intent: Intent? = context.packageManager.getLaunchIntentForPackage(context.packageName)
        val restartIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
        val mgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The RTC alarm is due at the current time, so it fires at once to start the launch
        // activity while System.exit ends this process; FLAG_ONE_SHOT lets the pending intent be
        // used only once.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis(), restartIntent)
        System.exit(0)
    }

}
