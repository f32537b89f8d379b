/*
 * Native callbacks passed through Builder.setWebNativeReq straight into PageImpl. ICommonModule
 * methods either report through an IBridgeCallback.IResult or, in the Sync variants, return
 * directly.
 */
package com.priberix.web.blanquilla

import com.priberix.bridge.IBridgeCallback
import com.priberix.webview.injector.Injector

interface IBlanquillaReq {
    /**
     * The flag tells the host whether the reload comes from a change in login state.
     */
    fun requestReload(isLoginStateChanged: Boolean)
    fun onModuleLoaded(injector: Injector)
    fun onModuleLoadStart(injector: Injector)

    /**
     * Builder.obtainCommonMoudule takes one of these, and build also casts it to BaseInjectModel
     * before injecting it, so an implementation needs both types.
     */
    interface ICommonModule : IBridgeCallback {

        fun setPageConfig(config: HashMap<String, Any>, bridgeResult: IBridgeCallback.IResult)

        fun getPageConfig(bridgeResult: IBridgeCallback.IResult)

        fun setPageConfigSync(config: HashMap<String, Any>)
        fun getPageConfigSync(): HashMap<String, Any>


        //环境信息
        fun getEnvSync(data: String): String?

        //显示loading
        fun showLoading(data: Map<String, Any?>, bridgeResult: IBridgeCallback.IResult)

        //隐藏loading
        fun hideLoading(data: Map<String, Any?>, bridgeResult: IBridgeCallback.IResult)

        //app 升级
        fun updateApp(data: Map<String, Any?>, bridgeResult: IBridgeCallback.IResult)
    }
}
