/*
 * Receives the protocol-based version response. The callback gets it as a HashMap, and unless the
 * type is Update_Only the manager shows the V2 update tip using the globally held ParamsConfig.
 */
package com.priberix.gaappupdate

import android.app.Activity
import com.priberix.gaappudapte.R
import com.priberix.gaappupdate.model.AppVersionInfoVo
import com.priberix.gaappupdate.model.UpdateType
import com.priberix.ganetwork.http.respone.GAHttpListener

/**
 * 根据协议版本 Http
 */
class GetAppVersionV1Listener(private val callbackVersionInfo: ApkVersionManager.CallbackVersionInfoV1?,//接口返回回调
                              private val manager: ApkVersionManager,//该类的对象
                              private val activity: Activity?,//上下文
                              private val updateType: UpdateType //更新类型 Update_Only =》只提供版本信息回调
                   ) : GAHttpListener<AppVersionInfoVo>() {
    override fun onError(code: String?, msg: String?) {
        callbackVersionInfo?.error(msg?:"")
        // This toast is built and shown on whatever thread delivers the error, with no post to the
        // UI thread.
        manager.showToast(activity?.getString(R.string.update_req_error)
                + ":" + msg + "," + activity?.getString(R.string.update_req_code) + ":" + code)
    }
    override fun onLoading() {
    }

    override fun onSuccess(appVersionInfoVo: AppVersionInfoVo) {
        callbackVersionInfo?.versionInfo(appVersionInfoVo.toHashMap())//回调
        if (updateType == UpdateType.Update_Only) {//只需要返回版本信息 不更新
            return
        }
        // sParamsConfig must be set before a response arrives; if it is null, the !! throws and no
        // tip appears.
        val config = ApkVersionManager.sParamsConfig!!
        manager.showUpdateTipV2(updateType, appVersionInfoVo, config)
    }
}
