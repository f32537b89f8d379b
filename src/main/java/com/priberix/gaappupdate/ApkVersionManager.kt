package com.priberix.gaappupdate

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.core.content.FileProvider
import com.priberix.gaappudapte.R
import com.priberix.gaappupdate.model.AppVersionInfoVo
import com.priberix.gaappupdate.model.UpdateType
import com.priberix.gaappupdate.model.VersionInfo
import com.priberix.gaappupdate.model.VersionLastModel
import com.priberix.gaappupdate.view.AppUpdateDialog
import com.priberix.gacommon.base.ThreadUtils
import java.io.File
import java.util.HashMap
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The app's version check and update: asks the update server whether a newer version is out
 * (init sets where and with what), shows the update dialog (forced or not), downloads the apk
 * with a progress dialog and hands it to the installer.
 */
class ApkVersionManager private constructor(private val context: Context) {

    /**
     * Receives the typed answer; CallbackVersionInfoV1 receives the raw map from getAppVersionV2.
     */
    interface CallbackVersionInfo {
        fun versionInfo(versionLastModel: VersionLastModel)
        fun error(errorReason: String)
    }

    interface CallbackVersionInfoV1 {
        fun versionInfo(versionInfo: HashMap<String, Any?>)
        fun error(errorReason: String)
    }

    /** Where the apk is saved. */
    val downloadApkDir: String
        get() = (context.getExternalFilesDir(null) ?: context.filesDir).absolutePath + File.separator + "apk"

    /**
     * Asks the update server with the configured headers and params; the answer goes to
     * callback and, unless only the information was asked for, the dialog offers the update.
     */
    fun getAppVersionV2(updateType: UpdateType, callback: CallbackVersionInfoV1?) {
        // Copied to a local val so the null check holds for the whole call, since the property can
        // change.
        val config = sParamsConfig
        if (config == null) {
            callback?.error("ApkVersionManager.init was not called")
            return
        }
        // config.params is invoked on each request, so its values are read fresh every time.
        UpdateNetService.requestVersionInfoV2(config.netHostUrl + config.netMethod, config.headers.toHashMap(),
            config.params.invoke(), GetAppVersionV2Listener(callback, this, ActivityCompat.getCurrentActivity(), updateType, config))
    }

    fun showToast(msg: String) {
        // Posted to the UI thread so it can be called from network callbacks.
        ThreadUtils.postOnUIThread { Toast.makeText(context, msg, Toast.LENGTH_SHORT).show() }
    }

    /** The dialog for the old protocol's answer. */
    fun showUpdateTip(versionInfo: VersionInfo, packageName: String, updateType: UpdateType) {
        ThreadUtils.postOnUIThread {
            // With no current activity, the dialog is skipped without any notice.
            val activity = ActivityCompat.getCurrentActivity() ?: return@postOnUIThread
            // forcedUpdate 1 opens the dialog in forced mode; any other value does not.
            AppUpdateDialog(activity, versionInfo.forcedUpdate == 1)
                .setUpdateContent(versionInfo.description)
                .setConfirmCallback(ShowUpdateTipOneConfirmListener(this, versionInfo, packageName))
                .setCancleCallback(ShowUpdateTipCancelListener())
                .show()
        }
    }

    /**
     * Offers the update the server announced: nothing but a note when there is none (no note
     * for Update_No_Tip); updateType 1 of the answer forces it.
     */
    fun showUpdateTipV2(updateType: UpdateType, appVersionInfoVo: AppVersionInfoVo, config: ParamsConfig) {
        if (!appVersionInfoVo.needUpdate) {
            // Only Update_No_Tip suppresses the "no update" toast.
            if (updateType != UpdateType.Update_No_Tip) {
                showToast(context.getString(R.string.update_req_tips))
            }
            return
        }
        ThreadUtils.postOnUIThread {
            val activity = ActivityCompat.getCurrentActivity() ?: return@postOnUIThread
            // Only FORCE_UPDATE (1) forces the update; any other value leaves it optional.
            val force = appVersionInfoVo.updateType == FORCE_UPDATE
            AppUpdateDialog(activity, force)
                .setUpdateContent(appVersionInfoVo.updateExplain)
                .setConfirmCallback(
                    if (force) ShowUpdateTipV2ConfirmListener(this, appVersionInfoVo, activity)
                    else ShowUpdateTipV2ConfigConfirmListener(this, appVersionInfoVo, config)
                )
                .setCancleCallback(ShowUpdateTipV2CancelListener())
                .show()
        }
    }

    @JvmOverloads
    fun downloadApk(downloadUrl: String, packageName: String?, forceInstall: Boolean = false) {
        // GlobalScope means the download is not cancelled when a screen goes away.
        GlobalScope.launch(kotlinx.coroutines.Dispatchers.Main) {
            downloadApkCoroutine(downloadUrl, forceInstall, packageName)
        }
    }

    /**
     * Hands the apk to the system installer; a forced install leaves the app, so the old version
     * can't be used on.
     */
    fun installApk(file: File, activity: Activity, packageName: String?, forceInstall: Boolean) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val uri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // The authority must match the provider declared in the manifest, that is
            // "<package>.fileprovider".
            FileProvider.getUriForFile(activity, (packageName ?: activity.packageName) + ".fileprovider", file)
        } else {
            Uri.fromFile(file)
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        activity.startActivity(intent)
        // exitApp runs right after startActivity, so the app leaves while the installer opens.
        if (forceInstall) {
            ActivityCompat.exitApp()
        }
    }

    companion object {
        /** updateType of the server's answer that makes the update compulsory. */
        const val FORCE_UPDATE = 1

        private var instance: ApkVersionManager? = null

        /**
         * Null until init runs; getAppVersionV2 then reports an error instead of sending a
         * request.
         */
        @JvmStatic
        var sParamsConfig: ParamsConfig? = null
            private set

        /**
         * Stays SUPER until init or switchAppType sets it.
         */
        @JvmStatic
        var appType: APPType = APPType.SUPER
            private set

        /** App name string, icon drawable and title background of the dialog, when set. */
        @JvmStatic
        var resIDs: List<Any> = emptyList()
            private set

        @JvmStatic
        fun init(context: Context, appType: APPType, config: ParamsConfig) {
            // The application context is used, so the static instance never holds an activity.
            val app = context.applicationContext
            instance = ApkVersionManager(app)
            this.appType = appType
            // Calling init again replaces both the instance and the config.
            sParamsConfig = config
            (app as? Application)?.let { ActivityCompat.register(it) }
        }

        @JvmStatic
        fun switchAppType(appType: APPType) {
            this.appType = appType
        }

        @JvmStatic
        fun setResIDs(vararg ids: Int) {
            // Replaces the whole list. Pass the ids in the order app name, icon, title background.
            resIDs = ids.toList()
        }

        /**
         * Throws until init has run, and again after releaseObj.
         */
        @JvmStatic
        fun getInstance(): ApkVersionManager =
            instance ?: throw IllegalStateException("ApkVersionManager.init was not called")

        @JvmStatic
        fun releaseObj() {
            // Only the instance is dropped; sParamsConfig, appType and resIDs stay until the next
            // init.
            instance = null
        }
    }
}
