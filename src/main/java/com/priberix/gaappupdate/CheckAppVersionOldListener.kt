/*
 * Handles the version-check HTTP response: on success it hands the parsed model to the optional
 * callback and, unless only version info was requested, asks ApkVersionManager to show the update
 * tip; on failure it reports the message to the callback and toasts it on the UI thread.
 */
package com.priberix.gaappupdate

import android.app.Activity
import com.priberix.gaappudapte.R
import com.priberix.gaappupdate.model.UpdateType
import com.priberix.gaappupdate.model.VersionLastModel
import com.priberix.gacommon.base.ThreadUtils
import com.priberix.ganetwork.http.respone.GAHttpListener

/**
 * App更新版本请求回调
 */
class CheckAppVersionOldListener(private val callback: ApkVersionManager.CallbackVersionInfo?,
                                 private val manager: ApkVersionManager,
                                 private val activity: Activity?,
                                 private val updateType: UpdateType, //更新类型
                                 private val packageName: String   //包名
                                 ) : GAHttpListener<VersionLastModel>() {
    /**
     * The message and code follow the two resource strings, e.g. msg "timeout" and code "500" give
     * "<error text>:timeout,<code text>:500"; with a null activity each resource part becomes
     * "null".
     */
    override fun onError(code: String?, msg: String) {
        callback?.error(msg)
        ThreadUtils.postOnUIThread {
            manager.showToast(activity?.getString(R.string.update_req_error)
                    + ":" + msg + "," + activity?.getString(R.string.update_req_code) + ":" + code)
        }
    }

    override fun onLoading() {

    }

    override fun onSuccess(t: VersionLastModel) {
        if (callback != null) {
            callback!!.versionInfo(t)//回调
        }

        if (updateType == UpdateType.Update_Only) {
            return
        }
        if (t.hasUpdate) {
            val versionInfo = t.versionInfo
            if (t.hasUpdate) {//有更新时才弹框
                // Every tip shown through this listener gets forcedUpdate set to 1 first.
                versionInfo.forcedUpdate = 1
                manager.showUpdateTip(versionInfo, packageName, updateType)
            } else {
                manager.showToast(activity?.getString(R.string.update_req_tips).toString())
            }
        }

    }

}
