/*
 * Helpers around GANavigator's multi-container navigation. They size the container cache and set
 * or replace the history identifier, and they clear cached containers and collect the pages on the
 * root navigator's stack. They look up HomeModule entries in BizInfoManager's app lists and route
 * a module's path into a container or onto the root navigator. Page configuration is read from a
 * URL's dmOSPageConfig JSON parameter, with OSTitle.defPageConfig as the fallback. URLs are
 * classified by prefix, and a title TextView is filled with store or vendor text from an async
 * callback.
 */
package com.priberix.partner.framework.view.navigation

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.gabridge.page.Page
import com.priberix.gacommon.base.UrlDecoder
import com.priberix.garouter.navigator.GANavigator
import com.priberix.partner.framework.Config
import com.priberix.partner.framework.Main
import com.priberix.partner.framework.R
import com.priberix.partner.framework.model.OSPageConfig
import com.priberix.partner.framework.page.BasePage
import com.priberix.partner.framework.util.Constants
import com.priberix.partner.framework.util.DMLog
import com.priberix.partner.framework.util.GsonUtil
import com.priberix.partner.framework.util.biz.BizInfoManager
import com.priberix.partner.framework.util.biz.HomeModule
import com.priberix.partner.framework.util.speedmode.SpeedUtil
import com.priberix.partner.framework.util.venderutil.VenderStoreInit
import com.priberix.partner.framework.view.dialog.loading.closeLoading
import com.priberix.partner.framework.view.dialog.loading.showLoading

/**
 * The container count is 4 normally and 0 when speed mode is on.
 */
fun initConfigCacheApps(ctx: Context) {
    var count = 4
    if (SpeedUtil.isSpeedMode(ctx)) {
        count = 0
        DMLog.d("configSpeedModeLow")
    }
    GANavigator.setGANavigatorContainerCount(count)
}

/**
 * Replaces the identifier set by registMultiHistoryId.
 */
fun clearMultiNvCache(){
    GANavigator.registHistoryIdentifier("")
}

/**
 * Pages are de-duplicated by pageUrl, keeping the first URL's position but the last page seen for
 * it. For example, A(x), B(y), C(x) gives [C, B]. Entries that are not Page are dropped.
 */
fun findAllPages():MutableList<Page>{
    val pages = GANavigator.allPages()
    val allPages = linkedMapOf<String, Page>()
    for (v in pages) {
        if(v is Page){
            allPages[v.pageUrl] = v
        }
    }
    return allPages.values.toMutableList()
}

/**
 * Only cached containers are cleared: those whose identifier differs from keepId, plus "-1003"
 * even when it equals keepId. With keepId "7", cached entries 7 and 9 and uncached 12 lead to only
 * 9 being cleared. A failed cast stops the loop, so later entries stay uncached-cleared.
 */
fun clearCacheExceptId(keepId:String){
    try {
        GANavigator.getContainerHistory().forEach {
            val cacheId = it["identifier"] as String
            val isCached = it["cached"] as Boolean
            if (isCached && (!(cacheId == keepId) || cacheId == "-1003")) {
                GANavigator.clearContainerCache(it["identifier"] as String)
            }
        }
    }catch (e:Exception){
        CollectionTryCatchInfo.collectCatchException(e)
        e.printStackTrace()
    }
}

/**
 * A navigator on top keeps its own container and clears the others. A plain Page on top uses the
 * no-argument clear. Any other top does nothing.
 */
fun clearCacheWithSwitchStore(){
    when(val top = GANavigator.rootNavigator.topPage){
        is GANavigator ->{
            clearCacheExceptId(top.identifier)
        }
        is Page->{
            GANavigator.clearContainerCache()
        }
    }

}

/**
 * The all-app list is searched before the quick list, comparing ids as strings, and the first
 * match wins.
 */
fun findModuleWithIdentifierId(id:String?): HomeModule?{
    if(id.isNullOrEmpty()){
        return null
    }
    BizInfoManager.getInstance().getAppAllList()?.forEach {
        if(id == it.id.toString()){
            return it
        }
    }
    BizInfoManager.getInstance().getQuickAppList()?.forEach {
        if(id == it.id.toString()){
            return it
        }
    }
    return null
}

/**
 * Same search order as findModuleWithIdentifierId, but matching on resourceCode.
 */
fun findModuleBySourceCode(sourceCode:String?):HomeModule?{
    if(sourceCode.isNullOrEmpty()){
        return null
    }
    BizInfoManager.getInstance().getAppAllList()?.forEach {
        if(sourceCode == it.resourceCode.toString()){
            return it
        }
    }
    BizInfoManager.getInstance().getQuickAppList()?.forEach {
        if(sourceCode == it.resourceCode.toString()){
            return it
        }
    }
    return null
}

fun findModuleNameById(id:String?):String?{
    if(id.isNullOrEmpty()){
        return null
    }
    BizInfoManager.getInstance().getAppAllList()?.forEach {
        if(id == it.id.toString()){
            return  it.moduleName //it -> type is HomeModule
        }
    }
    BizInfoManager.getInstance().getQuickAppList()?.forEach {
        if(id == it.id.toString()){
            return it.moduleName
        }
    }
    return null
}


/**
 * Flattens one level of nesting: BasePage entries at the root are added directly, and a nested
 * navigator's stack is added entry by entry. A non-BasePage inside a nested stack throws, and the
 * pages gathered so far are returned.
 */
fun findAllPagesInMultiNv():MutableList<BasePage> {
    val pages = mutableListOf<BasePage>()
    val root = GANavigator.rootNavigator?:return pages
    try {
        root.getPageStack().forEach {
            if(it.pageInstance is BasePage){
                pages.add(it.pageInstance as BasePage)
            }else if (it.pageInstance is GANavigator){
                val stacks = (it.pageInstance as GANavigator).pageStack
                stacks.forEach {
                    pages.add(it.pageInstance as BasePage )
                }
            }
        }
    }catch (e:Exception) {
        CollectionTryCatchInfo.collectCatchException(e)
        e.printStackTrace()
    }
    return pages
}

/**
 * Nothing is registered when the user info chain or userId is null.
 */
fun registMultiHistoryId(){
    BizInfoManager.getInstance().getUserInfo()?.userInfo?.userId?.let {
        DMLog.d("registHistoryId: ${it.toString()}")
        GANavigator.registHistoryIdentifier(it.toString())
    }
}

/**
 * A null or blank string returns the default unchanged. A parse failure keeps the default.
 * useDefaultStyle then forces changeType to 0.
 */
internal fun getPageConfig(pageConfig:String?):OSPageConfig{
    var config = OSTitle.defPageConfig
    pageConfig?.takeIf { !it.isBlank() }?.let {
        try {
            config = GsonUtil.gson().fromJson(it, OSPageConfig::class.java)
        }catch (e:Exception){
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()
        }
        if(config.titleBar.useDefaultStyle){
            config.titleBar.changeType = 0
        }
    }
    return config
}

internal fun isOpenContainer(pageUrl:String):Boolean{
    return getPageConfigByUrl(pageUrl).openContainer
}

/**
 * Undecodable URLs or URLs without params get the default. A missing dmOSPageConfig key throws on
 * !!, which is caught, logged and answered with the default.
 */
internal fun getPageConfigByUrl(pageUrl: String):OSPageConfig{
    val decoder = UrlDecoder.decodeUrl(pageUrl)
    val params = decoder?.params ?: return OSTitle.defPageConfig
    return try {
        getPageConfig(params["dmOSPageConfig"]!!)
    }catch (e:Exception){
        CollectionTryCatchInfo.collectCatchException(e)
        DMLog.i("dmOSPageConfig empty")
        OSTitle.defPageConfig
    }
}

internal fun pageIsRn(pageUrl: String?): Boolean {
    return when {
        pageUrl.isNullOrEmpty() -> false
        pageUrl.startsWith("rn") || pageUrl.startsWith("scan")|| pageUrl.startsWith("scanzbar") -> true
        else -> false
    }
}

internal fun pageIsH5(pageUrl: String?): Boolean {
    DMLog.d("topUrl:$pageUrl")
    return when {
        pageUrl.isNullOrEmpty() -> false
        pageUrl.startsWith("file") || pageUrl.startsWith("http") || pageUrl.startsWith("https") || pageUrl.startsWith("hn")-> true
        else -> false
    }
}

internal fun isRootNavigator(nv: GANavigator):Boolean{//判断当前页面栈是否是根页面栈
    return nv == GANavigator.rootNavigator
}


/**
 * There are three routes. Container-enabled paths open a container identified by the module id.
 * The outer-go POS page gets OSVersion and OSEnv appended as a query. Everything else is forwarded
 * as is. A null modulePath throws at the first !!, is caught, and nothing opens.
 */
internal fun naviForwardByModuleInfo(module: HomeModule) {
    try {
        if (isOpenContainer(module.modulePath!!)) {
            DMLog.d("onClickOpenContainer")
            GANavigator.getInstance().openContainer(module.id.toString(), module.modulePath, null, false, null,
                null, Main.getInstance())
        }else {
            if(!module.modulePath.isNullOrEmpty() && (module.modulePath!!.contains("app://com.priberix.outergopos.page.HomePage") ||
                    module.resourceCode == "sss_outergo_pos")){
                DMLog.d("點外購： ${module.modulePath}") //增加版本与环境信息
                val url = "${module.modulePath}?OSVersion=${Constants.getAPPTag()}&OSEnv=${Config.getEnvConfig()}"
                GANavigator.rootNavigator?.forward(url)
            }else{
                GANavigator.rootNavigator?.forward(module.modulePath)
            }
        }
    }catch (e:Exception){
        CollectionTryCatchInfo.collectCatchException(e)
        e.printStackTrace()
    }
}

/**
 * The text is set inside getVenderStorage's callback. A non-empty storeName wins. Otherwise
 * venderName is shown unless cmdVenderStore is 3 or 4, which show a message and make the text
 * clickable.
 */
fun titleSwitchStore(view:View, tv: TextView, call:()->Unit){

    BizInfoManager.getInstance().getVenderStorage(view){ userinfo, storeinfo ->
        tv.text = if(TextUtils.isEmpty(storeinfo?.storeName)){
            var text:String ? = userinfo?.userInfo?.venderName
            val toatInt = userinfo?.userInfo?.cmdVenderStore
            // Other cmdVenderStore values keep venderName and attach no click listener.
            when {
                toatInt == 3 ->{
                    text = view.context.getString(R.string.no_permission_vender)
                    tv.setOnClickListener { call.invoke() }
                }
                toatInt == 4 ->{
                    text = view.context.getString(R.string.net_error_store)
                    tv.setOnClickListener {
                        showLoading()
                        // The retry shows a loading dialog until initPost answers. Result types 1
                        // and 3 replace the text with the matching message.
                        VenderStoreInit.initPost { type ->
                            closeLoading()
                            when (type) {
                                1 ->{
                                    tv.text = view.context.getString(R.string.no_permission_vender)
                                }
                                3 ->{
                                    tv.text = view.context.getString(R.string.no_permission_store)
                                }
                                4 ->{
                                    tv.resources.getString(R.string.net_error_store)
                                }
                            }
                        }
                    }
                }
            }
            text
        }else{
            storeinfo?.storeName.toString()
        }
    }
}
