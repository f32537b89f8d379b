/*
 * Exposes native operations to H5 pages through the JS bridge. Sync methods return a value
 * directly, and async methods answer through an IBridgeCallback.IResult with success or failed.
 * The class holds the hosting BasePage and reaches through it for the context and page URLs. When
 * that page is a DmComWebPage, it also reaches its loading view, page config and share content.
 * Most async handlers parse a loosely typed map or JSON string from the page, call a service such
 * as location, navigation, download, face check or event reporting, and turn the outcome into a
 * code and message. Several of them answer later from a listener callback, after the method itself
 * has returned.
 */
package com.priberix.partner.framework.page.web.dmweb.model

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import com.baidu.idl.face.platform.FaceCheckSDK
import com.baidu.idl.face.platform.network.CheckType
import com.baidu.idl.face.platform.network.Evn
import com.priberix.bridge.IBridgeCallback
import com.priberix.bridge.injector.BridgeClass
import com.priberix.bridge.injector.BridgeMethod
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.burycode.HCollectionTracker
import com.priberix.gacommon.base.ThreadUtils
import com.priberix.gacommon.log.GALog
import com.priberix.garouter.navigator.GANavigator
import com.priberix.location.GALocation
import com.priberix.location.common.bean.GALocationResult
import com.priberix.location.common.listener.OnLocatedListener
import com.priberix.partner.framework.Config
import com.priberix.partner.framework.MainActivity
import com.priberix.partner.framework.SuperApplication
import com.priberix.partner.framework.business.databury.BuryPointData
import com.priberix.partner.framework.business.databury.BuryPointDataV9
import com.priberix.partner.framework.download.FileDownloadManager
import com.priberix.partner.framework.model.BridgeModel.FaceCheckParams
import com.priberix.partner.framework.model.BridgeModel.H5ReturnData
import com.priberix.partner.framework.model.OSPageConfig
import com.priberix.partner.framework.network.NetMethod
import com.priberix.partner.framework.network.generateCommonTypes
import com.priberix.partner.framework.page.BasePage
import com.priberix.partner.framework.page.web.DmComWebPage
import com.priberix.partner.framework.page.web.WebViewUtils
import com.priberix.partner.framework.page.web.js.biz.ScanParams
import com.priberix.partner.framework.permission.PagePermissionInterceptor
import com.priberix.partner.framework.util.AndroidUtil
import com.priberix.partner.framework.util.DMLog
import com.priberix.partner.framework.util.GsonUtil
import com.priberix.partner.framework.util.DownLoadImgToAlbum
import com.priberix.partner.framework.util.StringUtil
import com.priberix.partner.framework.util.toast
import com.priberix.partner.framework.util.toastMain
import com.priberix.partner.framework.util.biz.BizInfoManager
import com.priberix.partner.framework.util.biz.BizUtils
import com.priberix.partner.framework.util.share.ShareData
import com.priberix.partner.framework.view.navigation.LeftMenu
import com.priberix.proxy.AuthInjectModel
import com.priberix.util.HashUtil
import com.priberix.web.blanquilla.IBlanquillaReq
import com.priberix.web.blanquilla.loader.utils.HNUtil
import com.priberix.webview.injector.JsMethod
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlin.reflect.full.memberProperties
import org.json.JSONException
import org.json.JSONObject

/**
 * 默认的标准接口，所有页面都需要
 **/
@BridgeClass(name = "")
class DefaultModel(val page: BasePage) : AuthInjectModel(), IBlanquillaReq.ICommonModule {
    /**
     * Log tag passed to the Log calls and to most DMLog calls in this class.
     */
    private val tag = "DefaultModel"
    private var mCurrentBridgeResult: IBridgeCallback.IResult? = null

    //region Header
    /**
     * 获取本地环境
     * 选填
     *
     * @return
     */
    @JsMethod(injectJs = false)
    @BridgeMethod(isAsync = false)
    override fun getEnvSync(params: String): String? {
        // The flags are checked in order, so if more than one Config flag is set the earliest
        // wins: dev beats test, and test beats release. Release and the fallback both give
        // product, so a build with no flag set reports product.
        return when {
            Config.isDev() -> "dev"
            Config.isTest() -> "test"
            Config.isRelease() -> "product"
            else -> "product"
        }
    }

    /**
     * 获取用户Id
     * 选填
     *
     * @return
     */
    @JsMethod(injectJs = false)
    @BridgeMethod(isAsync = false)
    fun getUserIdSync(params: String?): String? {
        // Only a logged-in user has an id; for a guest the page receives null. The !! relies on
        // userInfo being non-null whenever isLogin() returns true.
        if (BizInfoManager.getInstance().isLogin()) {
            val userInfo = BizInfoManager.getInstance().userInfo
            // Interpolated into a string, so the page always receives the id as text.
            return "${userInfo!!.userInfo.userId}"
        }
        return null
    }

    /**
     * 获取基础业务域名
     * 选填
     *
     * @return String
     */
    @JsMethod(injectJs = false)
    @BridgeMethod(isAsync = false)
    fun getBaseBizDomainSync(): String {
        // Read from NetMethod on each call and not cached in this class.
        return NetMethod.globalDomain
    }

    /**
     * 获取首选语言
     * 选填
     *
     * @return String
     */
    @JsMethod(injectJs = false)
    @BridgeMethod(isAsync = false)
    fun getAppLocaleSync(): String {
        return BizUtils.getAppLocal()
    }

    /**
     * 显示loading
     * 选填
     */
    @JsMethod(injectJs = false)
    @BridgeMethod(isAsync = true)
    override fun showLoading(data: Map<String, Any?>, bridgeResult: IBridgeCallback.IResult) {
        try {
            // Only a DmComWebPage has a loading view, so other page types return here before
            // anything is shown.
            if (page !is DmComWebPage) {
                return
            }
            val loadingView = page.loadingView
            if (loadingView != null) {
                var isTouch = true
                // isTouch defaults to true. A value present under that key must be a Boolean: a
                // string such as "false" makes the cast throw, and the call ends in failed with
                // code -1.
                if (data != null && data["isTouch"] != null) {
                    isTouch = data["isTouch"] as Boolean
                }
                loadingView.showLoading(isTouch)
                // Success is sent only when the page actually has a loading view.
                success(bridgeResult, "success")
            }
        } catch (e: Exception) {
            // The exception is recorded through CollectionTryCatchInfo before the -1 failure goes
            // back to the page; most handlers below follow the same pattern.
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()
            failed(bridgeResult, "-1", "showLoading exception")
        }
    }

    /**
     * 隐藏loading
     * 选填
     */
    @JsMethod(injectJs = false)
    @BridgeMethod(isAsync = true)
    override fun hideLoading(data: Map<String, Any?>, bridgeResult: IBridgeCallback.IResult) {
        try {
            if (page !is DmComWebPage) {
                return
            }
            val loadingView = page.loadingView
            // With no loading view nothing is dismissed, yet the page still receives success.
            loadingView?.dismissLoading()
            success(bridgeResult, "success")
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()
            failed(bridgeResult, "-1", "hideLoading exception")
        }
    }

    /**
     *
     * 业务可自行处理是否更新
     * 选填
     * @param data
     */
    @JsMethod(injectJs = false)
    @BridgeMethod(isAsync = true)
    override fun updateApp(data: Map<String, Any?>, bridgeResult: IBridgeCallback.IResult) {
        try {
            // Opens a fixed address with ACTION_VIEW, so the system picks the handling app, and
            // the data map is never read. If no activity can handle the intent, startActivity
            // throws and the catch reports -1.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://apppublish.example"))
            page.context.startActivity(intent)
            success(bridgeResult, "success")
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()
            failed(bridgeResult, "-1", "updateApp exception")
        }
    }

    /**
     * 设置当前页面的配置扩展字段
     * 必填
     * @param config
     */
    @JsMethod(injectJs = false)
    @BridgeMethod(isAsync = true)
    override fun setPageConfig(config: HashMap<String, Any>, bridgeResult: IBridgeCallback.IResult) {
        // Expects the page config nested under the key config, not at the top level of the map.
        Log.d(tag, "JS setPageConfig original string -->$config")
        try {
            if (config == null) {
                failed(bridgeResult, "-1", "setPageConfig data is null")
                return
            }
            // Round-trips the nested value through Gson JSON so its loosely typed maps and lists
            // become an OSPageConfig.
            val configNewValue = GsonUtil.gson().toJson(config["config"])
            if (configNewValue == null) {
                return
            }
            val pageConfig = GsonUtil.gson().fromJson(configNewValue, OSPageConfig::class.java)
            // Only a DmComWebPage stores the config, but the success answer below is sent for any
            // page type.
            if (page is DmComWebPage) {
                page.config = pageConfig
            }
            success(bridgeResult, "success")
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()
            failed(bridgeResult, "-1", "setPageConfig excetpion")
        }
    }

    /**
     * H5页面同步调用，设置页面配置
     *
     * @param config
     */
    @JsMethod(injectJs = false)
    @BridgeMethod(isAsync = false)
    override fun setPageConfigSync(config: HashMap<String, Any>) {
        // Unlike setPageConfig, the whole map is the config here, with no config wrapper key.
        // Errors are only logged, because a sync call has no callback to fail.
        Log.d(tag, "JS setPageConfig original string -->$config")
        try {
            if (page is DmComWebPage) {
                val configNewValue = GsonUtil.gson().toJson(config)
                page.config = GsonUtil.gson().fromJson(configNewValue, OSPageConfig::class.java)
            }
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()
            Log.d(tag, "setPageConfigSync exception")
        }
    }

    /**
     * 获取当前页面的配置扩展字段
     * 必填
     */
    @JsMethod(injectJs = false)
    @BridgeMethod(isAsync = true)
    override fun getPageConfig(bridgeResult: IBridgeCallback.IResult) {
        try {
            if (page !is DmComWebPage) {
                return
            }
            // The left menu is replaced with a fresh LeftMenu(null) on the stored config object
            // itself. The page therefore never receives the native left-menu contents, and the
            // stored config keeps the reset menu afterwards.
            val config = page.config
            if (config != null) {
                val menu = LeftMenu(null)
                config.titleBar.leftMenu = menu
            }

            // Serialized with a plain Gson instance rather than GsonUtil's; for a null config Gson
            // writes the text null.
            val configOld = Gson().toJson(config)
            Log.d(tag, "JS getPageConfig original string -->$configOld")

            success(bridgeResult, configOld)

        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()
            failed(bridgeResult, "-1", "getPageConfig exception")
        }
    }

    /**
     * JS请求获取页面配置数据回调, 同步调用
     *
     * @return
     */
    @JsMethod(injectJs = false)
    @BridgeMethod(isAsync = false)
    override fun getPageConfigSync(): HashMap<String, Any> {
        try {
            if (page !is DmComWebPage) {
                // Non-DmComWebPage pages get an empty map rather than an error.
                return HashMap()
            }
            val config = page.config
            if (config != null) {
                val menu = LeftMenu(null)
                config.titleBar.leftMenu = menu
            }

            // Converted to JSON and back into a HashMap so the page gets plain key/value data.
            // Gson maps nested objects to maps and every number to Double, so an integer field
            // holding 44 reaches the page as 44.0.
            val configNew = Gson().toJson(config)
            val pageConfigMap = Gson().fromJson<HashMap<String, Any>>(
                configNew, object : TypeToken<HashMap<String, Any>>() {}.type)
            Log.d(tag, "getPageConfigSync to JS: $pageConfigMap")
            return pageConfigMap
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()
            Log.e(tag, "getPageConfigSync exception")
        }
        // Reached only after an exception, so the sync caller receives an empty map instead of an
        // error.
        return HashMap()
    }

    /**
     * 获取经纬度
     * 选填
     * @return Map
     */
    @JsMethod(injectJs = false)
    @BridgeMethod(isAsync = true)
    fun getLocation(params: String?, bridgeResult: IBridgeCallback.IResult) {
        // loopOnce requests a single fix, and the bridge is answered from the listener after this
        // method has returned; params is not read.
        GALocation.getInstance().loopOnce(object : OnLocatedListener {
            override fun onError(code: Int, result: String) {
                // The provider's numeric error code is passed to the page as a string, for example
                // 12 becomes "12".
                failed(bridgeResult, code.toString(), result)
            }

            override fun onLocated(gaLocationResult: GALocationResult) {
                // Only longitude and latitude are forwarded, as a two-key map.
                val map = HashMap<String, Any?>()
                map["longitude"] = gaLocationResult.longitude
                map["latitude"] = gaLocationResult.latitude
                success(bridgeResult, map)

            }

        }).start()
    }
    //endregion

    /**
     * 授权用户获取经纬度
     * 选填
     * @return Map
     */
    @JsMethod(injectJs = false)
    @BridgeMethod(isAsync = true)
    fun getUserLocation(params: String?, bridgeResult: IBridgeCallback.IResult) {
        // Same single-fix request and same two-key result as getLocation; params is not read here
        // either.
        GALocation.getInstance().loopOnce(object : OnLocatedListener {
            override fun onError(code: Int, result: String) {
                failed(bridgeResult, code.toString(), result)
            }

            override fun onLocated(gaLocationResult: GALocationResult) {
                val map = HashMap<String, Any?>()
                map["longitude"] = gaLocationResult.longitude
                map["latitude"] = gaLocationResult.latitude
                success(bridgeResult, map)

            }

        }).start()
    }

    /**
     * 扫码接口
     * 选填
     * 参数的各个属性会拼接到扫码页面的路由参数中
     */
    @JsMethod(injectJs = false)
    @BridgeMethod(isAsync = true)
    fun goScan(params: String?, bridgeResult: IBridgeCallback.IResult) {
        // Null or empty params return before any parsing or navigation takes place.
        if (TextUtils.isEmpty(params)) {
            return
        }
        try {
            val scanParams = Gson().fromJson(params, ScanParams::class.java)
            val stringBuffer = StringBuffer()
            // Fixed route of the scan page. pageType=scanBack always comes first, so every
            // ScanParams property can be appended with a leading &.
            stringBuffer.append("scan://personalcenter/personalcenter.jsbundle/ScanCommonPage?pageType=scanBack")
            val scanParamsClass = scanParams.javaClass.kotlin
            // Kotlin reflection walks every member property of ScanParams, in the order reflection
            // returns them. Each one is appended as name=value using its toString() text. For
            // example, a property a holding 1 and a null property b add &a=1&b=null.
            val properties = scanParamsClass.memberProperties
            properties.forEach { property ->
                stringBuffer.append("&")
                stringBuffer.append(property.name)
                stringBuffer.append("=")
                stringBuffer.append(property.get(scanParams).toString())
            }
            DMLog.d(stringBuffer.toString())
            // Prefers the root navigator when one exists; otherwise the shared GANavigator
            // instance forwards the route.
            if (GANavigator.rootNavigator != null) {
                val navigator = GANavigator.rootNavigator
                navigator.forward(stringBuffer.toString())
            } else {
                GANavigator.getInstance().forward(stringBuffer.toString())
            }
            // Success means the route was handed to a navigator, not that a scan has finished.
            success(bridgeResult, "success")
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()
            failed(bridgeResult, "-1", "goScan exception")
        }
    }

    /**
     * 设置剪切板内容
     * 选填
     * @variable params:
     *     content 【全部】详细描述, 必填
     *     toast 【全部】setTextToClipboard完成后toast显示, 非必填
     */
    @JsMethod(injectJs = false)
    @BridgeMethod(isAsync = true)
    fun setTextToClipboard(map: Map<String, Any>?, bridgeResult: IBridgeCallback.IResult) {
        try {
            if (map == null) {
                failed(bridgeResult, "-1", "params empty")
                return
            }
            // content is required: a missing or non-String value makes the cast throw, and the
            // call fails with -1. toast is optional because of the as? cast.
            val content = map["content"] as String
            val toastText = map["toast"] as? String
            StringUtil.setTextToClipboard(page.context, "WebViewLabel", content)
            // Falls back to the built-in message when toast is null or empty.
            toast(if (toastText.isNullOrEmpty()) "复制成功" else toastText)
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()
            failed(bridgeResult, "-1", "setTextToClipboard Failed")
        }
    }

    /**
     * 通过URL保存图片
     * 选填
     * @return
     */
    @JsMethod(injectJs = false)
    @BridgeMethod(isAsync = true)
    fun saveImageByURL(map: Map<String, Any>?, bridgeResult: IBridgeCallback.IResult) {
        try {
            if (map == null) {
                failed(bridgeResult, "-1", "params empty")
                return
            }
            DMLog.d(tag, "saveImageByURL:${GsonUtil.gson().toJson(map)}")
            // path must be a String; an empty one is answered with code 2 before any download
            // starts.
            val filePath = map["path"] as String
            Log.d(tag, "DownLoadImgPath: $filePath")
            if (StringUtil.isEmpty(filePath)) {
                failed(bridgeResult, "2", "参数异常")
                return
            }
            // The download and album save are left to DownLoadImgToAlbum. Its callbacks are posted
            // to the UI thread before the bridge is answered: on success with the number 2, on
            // failure with code 1.
            DownLoadImgToAlbum.downLoadAlbumByGlide(page.context, filePath, object : DownLoadImgToAlbum.DownLoadCallBack {
                override fun success(filePath: String) {
                    ThreadUtils.postOnUIThread {
                        success(bridgeResult, 2)
                    }
                }

                // The bitmap callback is ignored; only the final success or failure reaches the
                // page.
                override fun toBitmap(bitmap: Bitmap) {}
                override fun failed() {
                    ThreadUtils.postOnUIThread { failed(bridgeResult, "1", "图片下载失败") }
                }
            })
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()
            failed(bridgeResult, "-1", "saveImageByURL Failed")
        }
    }

    /**
     * 通过URL或文件，调用系统分享
     * 选填
     * @param content
     *   defaultContent 默认分享文案
     *     iconPath 分享icon的URL
     *     contentUrl 分享的URL
     *     title 分享标题
     *     description 详细描述
     */
    @JsMethod(injectJs = false)
    @BridgeMethod(isAsync = true)
    fun share(content: Map<String, Any>?, bridgeResult: IBridgeCallback.IResult) {
        try {
            // The content map is re-serialized to JSON and handed to WebViewUtils along with the
            // page. Success here means only that this call returned without throwing.
            WebViewUtils.webActionShare(Gson().toJson(content), page)
            success(bridgeResult, "success")
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()
            failed(bridgeResult, "-1", "shareError")
        }
    }

    /**
     * 开始做人脸验证所用参数
     *
     * @param faceCheckParams
     * @param bridgeResult
     */
    @JsMethod(injectJs = false)
    @BridgeMethod(isAsync = true)
    fun faceCheck(faceCheckParams: Map<String, Any>?, bridgeResult: IBridgeCallback.IResult) {
        GALog.Forest.d("faceCheckParams: $faceCheckParams")
        // A null or empty map fails with -1 and a toast before any face-check work begins.
        if (faceCheckParams == null || faceCheckParams.isEmpty()) {
            toastMain("人脸识别参数异常")
            failed(bridgeResult, "-1", "人脸识别参数异常")
            return
        }
        val faceCheckParamsModel: FaceCheckParams = try {
            // Converts the map to FaceCheckParams through a JSON round trip. A shape mismatch
            // fails with -2, kept distinct from the -1 used for missing params.
            Gson().fromJson(Gson().toJson(faceCheckParams), FaceCheckParams::class.java)
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()
            toastMain("人脸识别转化参数异常")
            failed(bridgeResult, "-2", "人脸识别转化参数异常")
            return
        }
        // checkType arrives as a string code, and any value not listed falls back to CREATE. For
        // example, "7" or null behaves like "0".
        val checkTypeString = when (faceCheckParamsModel.checkType) {
            "0" -> CheckType.CREATE
            "1" -> CheckType.UPDATE
            "2" -> CheckType.CHECK
            "3" -> CheckType.SEARCH
            "4" -> CheckType.CHECK_ONLY
            else -> CheckType.CREATE
        }
        val isVoicePrompt = true
        // The SDK is started only inside the callback given to checkCameraAndMicroPhonePermission,
        // so the face check begins only once that check runs it.
        PagePermissionInterceptor.checkCameraAndMicroPhonePermission {
            // The environment follows Config.isTstDev(): TEST when it is true, RELEASE otherwise.
            FaceCheckSDK.startFaceCheck(page.context,
                if (Config.isTstDev()) Evn.TEST else Evn.RELEASE,
                checkTypeString, faceCheckParamsModel.appKey, faceCheckParamsModel.sceneKey,
                faceCheckParamsModel.vendorId, faceCheckParamsModel.storeId, faceCheckParamsModel.bizUserId, faceCheckParamsModel.personType, faceCheckParamsModel.personId, generateCommonTypes(), isVoicePrompt, object : FaceCheckSDK.FaceCheckCallback {
                    // All three outcomes answer through success with an H5ReturnData, so the page
                    // reads the outcome from its fields. Cancel gives (true, false, null, null),
                    // failure gives (false, false, null, errorInfo), and a pass gives (false,
                    // true, result, null).
                    override fun cancel() {
                        GALog.Forest.d("face check cancel ")
                        if (page is DmComWebPage) {
                            success(bridgeResult, H5ReturnData(true, false, null, null))
                        }
                    }

                    override fun fail(errorInfo: String?) {
                        GALog.Forest.d("error:$errorInfo")
                        if (page is DmComWebPage) {
                            success(bridgeResult, H5ReturnData(false, false, null, errorInfo))
                        }
                    }

                    override fun success(result: Any?) {
                        GALog.Forest.d("success:$result")
                        if (page is DmComWebPage) {
                            success(bridgeResult, H5ReturnData(false, true, result, null))
                        }
                    }
                }, NetMethod.Open.url)
        }
    }

    /**
     * 分享内容更新
     * 选填
     * @param content
     *     defaultContent 默认分享文案
     *     iconPath 分享icon的URL
     *     contentUrl 分享的URL
     *     title 分享标题
     *     description 详细描述
     * @param bridgeResult
     */
    @JsMethod(injectJs = false)
    @BridgeMethod(isAsync = true)
    fun updateShareContent(content: Map<String, Any>?, bridgeResult: IBridgeCallback.IResult) {
        try {
            if (page is DmComWebPage) {
                // Round-trips the map into ShareData and stores it on the page; non-DmComWebPage
                // pages skip the update.
                val data = Gson().fromJson(Gson().toJson(content), ShareData::class.java)
                page.updateShareContent(data)
                success(bridgeResult, "success")
            }
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()
            failed(bridgeResult, "-1", "updateShareContent Error")
        }
    }

    /**
     * 原生埋点统计上报
     * 选填
     */
    @JsMethod(injectJs = false)
    @BridgeMethod(isAsync = true)
    fun requestNativeStatistics(map: Map<String, Any>?, bridgeResult: IBridgeCallback.IResult) {
        try {
            if (map == null) {
                failed(bridgeResult, "-1", "params empty")
                return
            }
            DMLog.d(tag, "requestNativeStatistics: ${GsonUtil.gson().toJson(map)}")
            // Both eventCode and eventData must be Strings, and eventData itself holds JSON object
            // text.
            val eventCode = map["eventCode"] as String
            val eventData = map["eventData"] as String
            var jsonObject: JSONObject? = null
            // Malformed eventData reports -1 here; the null check below then stops before anything
            // is submitted.
            try {
                jsonObject = JSONObject(eventData)
            } catch (e: JSONException) {
                e.printStackTrace()
                failed(bridgeResult, "-1", "解析参数错误")
            }
            if (jsonObject == null) {
                return
            }
            // Each event starts with page_url and ref taken from the page. After that, keys from
            // the JSON are added.
            val buryPointData = BuryPointData(eventCode)
            buryPointData.put("page_url", page.pageUrl)
            buryPointData.put("ref", page.pageReferer)
            val iterator: Iterator<String> = jsonObject.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                var value = ""
                try {
                    // getString turns numbers and booleans into text, so 3 is stored as "3".
                    value = jsonObject.getString(key)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // Empty keys and empty values are skipped: {"a":"","b":1} adds only b with value
                // "1".
                if (!StringUtil.isEmpty(key) && !StringUtil.isEmpty(value)) {
                    buryPointData.put(key, value)
                }
            }
            buryPointData.submit()
            success(bridgeResult, "success")
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()
            failed(bridgeResult, "-1", "requestNativeStatistics Failed")
        }
    }

    /*
     * 根据文件路径，获取文件数据，预览文件
     * 可选
     * @param data：url 网络路径
     */
    @JsMethod(injectJs = false)
    @BridgeMethod(isAsync = true)
    fun documentPreview(
        map: Map<String, Any>?, bridgeResult: IBridgeCallback.IResult) {
        if (map == null) {
            failed(bridgeResult, "-1", "params empty")
            return
        }
        DMLog.d(tag, "previewFile:${GsonUtil.gson().toJson(map)}")
        // url must be a String and fileName may be null. An empty url fails with code 2; otherwise
        // the preview is left to FileDownloadManager.
        val url = map["url"] as String
        val fileName = map["fileName"] as String?
        if (StringUtil.isEmpty(url)) {
            failed(bridgeResult, "2", "参数异常")
        } else {
            FileDownloadManager.previewFile(page.context, url, fileName)
        }
    }

    /**
     * Same parameter rules as documentPreview, but the file is passed to FileDownloadManager for
     * download instead of preview.
     */
    @JsMethod(injectJs = false)
    @BridgeMethod(isAsync = true)
    fun downloadFile(
        map: Map<String, Any>?, bridgeResult: IBridgeCallback.IResult) {
        if (map == null) {
            failed(bridgeResult, "-1", "params empty")
            return
        }
        DMLog.d(tag, "downloadFile:${GsonUtil.gson().toJson(map)}")
        val url = map["url"] as String
        val fileName = map["fileName"] as String?
        Log.d(tag, "DownLoadFilePath: $url")
        if (StringUtil.isEmpty(url)) {
            failed(bridgeResult, "2", "参数异常")
        } else {
            FileDownloadManager.downloadFile(page.context, url, fileName)
        }
    }

    /**
     * Opens url in an external browser and reports success before checking whether the app should
     * exit.
     */
    @BridgeMethod(isAsync = true)
    @JsMethod(injectJs = false)
    fun openURL(map: Map<String, Any>?, bridgeResult: IBridgeCallback.IResult) {
        try {
            if (map == null) {
                failed(bridgeResult, "-1", "params empty")
                return
            }
            DMLog.d(tag, "openURL: ${GsonUtil.gson().toJson(map)}")
            val url = map["url"] as String
            // isExit accepts any Number, so 1 and 1.0 from JSON both become 1. A missing or
            // non-number value leaves it null, and the app keeps running.
            val isExit: Int? = (map["isExit"] as? Number)?.toInt()
            AndroidUtil.openBrowser(page.context, url)
            success(bridgeResult, "success")

            if (isExit == null) {
                return
            }

            // any isExit value given by the page closes the app
            (MainActivity.mContext.applicationContext as SuperApplication).exit()

        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()
            failed(bridgeResult, "-1", "openURL Failed")
        }
    }

    /**
     * Flattens eventData the same way as requestNativeStatistics, but into a BuryPointDataV9 with
     * no event code and no ref. Malformed eventData is dropped after its stack trace is printed.
     */
    @JsMethod(injectJs = false)
    @BridgeMethod(isAsync = true)
    fun requestNativeTrackData(
        map: Map<String, Any>?, bridgeResult: IBridgeCallback.IResult) {
        if (map == null) {
            failed(bridgeResult, "-1", "params empty")
            return
        }
        val eventData = map["eventData"] as String

        var jsonObject: JSONObject? = null
        try {
            jsonObject = JSONObject(eventData)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        if (jsonObject == null) {
            return
        }
        val buryPointData = BuryPointDataV9()
        // page is non-null by its type; only a DmComWebPage contributes page_url.
        if (page != null && page is DmComWebPage) {
            val url = (page as DmComWebPage).pageUrl
            buryPointData.put("page_url", url)
        }
        val iterator: Iterator<String> = jsonObject.keys()
        while (iterator.hasNext()) {
            val key = iterator.next()
            var value = ""
            try {
                value = jsonObject.getString(key)
            } catch (e: JSONException) {
                CollectionTryCatchInfo.collectCatchException(e)
                e.printStackTrace()
            }
            if (!StringUtil.isEmpty(key) && !StringUtil.isEmpty(value)) {
                buryPointData.put(key, value)
            }
        }
        buryPointData.submit()
    }

    /**
     * apm日志上报
     */
    @JsMethod(injectJs = false)
    @BridgeMethod(isAsync = true)
    fun apmLog(map: Map<String, Any>, bridgeResult: IBridgeCallback.IResult) {
        // Every field is optional through as?; when apm_message is absent, a fresh map collects
        // the parameters instead.
        val logType = map["type"] as? String
        // The bridge gives nested objects as Gson's own map type: copied into a HashMap.
        val apm_message = (map["apm_message"] as? Map<String?, Any?>)?.let { HashMap(it) }
        val apm_code = map["apm_code"] as? String
        val apm_cusCode = map["apm_cusCode"] as? String

        // The page context is added last, overwriting any keys of the same name sent by the page.
        // It covers the previous and current page URL, the container HN, and the module name
        // HNUtil derives from the current URL.
        val apm_params = apm_message ?: HashMap()
        apm_params["apm_ref"] = page.getPrePageUrl()
        apm_params["apm_page_url"] = page.getPageUrl()
        apm_params["apm_container"] = "HN"
        apm_params["apm_module"] = HNUtil.getHttpUrlHnResName(page.getPageUrl())
        // When exception_type is present, it is replaced by HashUtil.shaEncrypt of its text before
        // collection.
        val exception_type = apm_params["exception_type"] as String?
        if (exception_type != null) {
            apm_params["exception_type"] = HashUtil.shaEncrypt(exception_type)
        }
        // The map is handed to HCollectionTracker together with the log type and both codes, any
        // of which may be null.
        HCollectionTracker.collect(logType, apm_code, apm_cusCode, apm_params as HashMap<String, String>)
    }

}
