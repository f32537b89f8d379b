/*
 * Runs a React Native view manager for a map view and adds bridge methods for routes, distances,
 * external navigation and location tracking. Marker props flow from annotationList through
 * vaildStyle and buildMarkerStyle, then into buildDImage or buildInfoWindow, which hand a finished
 * image to a MarkerCallBack that writes it into the marker builder. Methods that take a view tag
 * find their AMapView through resolveMapViewByTag, draw on it, and settle the promise through
 * resolveOk or solveException. Location tracking keeps GALocation objects keyed by startName and
 * sends each fix or error to JS as a "galleon" device event. reactApplicationContext must be set
 * through its setter before tags can be resolved or events sent, and the view field only holds the
 * most recently created map.
 */
package com.priberix.partner.framework.page.rn.module

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.NotificationCompat

import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.gacommon.log.GALog
import com.priberix.gamap.AMapView
import com.priberix.gamap.DImage
import com.priberix.gamap.IMakerBuilder
import com.priberix.gamap.IMapView
import com.priberix.gamap.OnRoutesListener
import com.priberix.gamap.bean.GALatLng
import com.priberix.gamap.bean.MapParams
import com.priberix.gamap.listener.OnRouteListener
import com.priberix.gamap.utils.OpenExternalMapAppUtils
import com.priberix.image.main.GAImageView
import com.priberix.location.GALocation
import com.priberix.location.common.bean.GALocationResult
import com.priberix.location.common.bean.SettingParams
import com.priberix.location.common.listener.OnLocatedListener
import com.priberix.partner.framework.MainActivity
import com.priberix.partner.framework.R
import com.priberix.partner.framework.util.AndroidUtil
import com.priberix.partner.framework.util.DMLog
import com.priberix.partner.framework.util.RNMapUtils
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.common.MapBuilder
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.uimanager.NativeViewHierarchyManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.UIManagerModule
import com.facebook.react.uimanager.UIViewOperationQueue
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.annotations.ReactProp
import com.facebook.react.uimanager.events.EventDispatcher

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.runBlocking

/**
 * Besides building views, the manager gets host lifecycle calls, because every createViewInstance
 * registers it with the context. Those calls cancel the notification and resume the stored map
 * view.
 */
@Suppress("JoinDeclarationAndAssignment")
class MapManager : ViewGroupManager<AMapView>(), LifecycleEventListener {
    /**
     * Receives a finished marker image and a text. The text is empty when the label has already
     * been drawn into the image, and holds the marker value when it has not.
     */
    interface MarkerCallBack {
        fun callBack(dImage: DImage, text: String)
    }

    /**
     * Holds the listener of each continuous tracking session, keyed by startName. Only start with
     * once false writes here, so stop can only cancel those sessions.
     */
    val onLocatedListenerMaps: MutableMap<String, OnLocatedListener> = mutableMapOf<String, OnLocatedListener>()
    /**
     * Holds the GALocation of each continuous session under the same startName keys as
     * onLocatedListenerMaps. stop needs both entries before it cancels anything.
     */
    val gALocationMaps: MutableMap<String, GALocation> = mutableMapOf<String, GALocation>()
    /**
     * Filled by every start call, one-shot or continuous. start and stop use it to switch
     * background location off for a startName.
     */
    private var aMaps: MutableMap<String, com.priberix.location.AmapLocation> = LinkedHashMap()
    /**
     * Set only through setReactApplicationContext. While it is null, resolveMapViewByTag returns
     * null and locSuc and locFai send nothing.
     */
    private var reactApplicationContext: ReactApplicationContext? = null
    /**
     * Assigned in createViewInstance, so it points at the last map created. goCurLocation,
     * naviActionProtocol, destroyMapView and onHostResume all act on that one view.
     */
    private var view: IMapView? = null
    /**
     * URLs with a file, http or https prefix are passed as a Uri, and any other string is passed
     * as is. When fontStr and colorStr are both null the image has no text. Otherwise text is
     * drawn with fontStr parsed as a float size and colorStr parsed as a color, for example "15"
     * and "#8A000000".
     */
    private fun buildDImage(view: View, imageUrl: String, text: String, fontStr: String?, colorStr: String?): DImage {
        return if (pathIsUri(imageUrl)) {
            if (fontStr == null && colorStr == null) {
                DImage(view.context, Uri.parse(imageUrl))
            } else {
                DImage(view.context, Uri.parse(imageUrl), text, fontStr!!.toFloat(), Color.parseColor(colorStr))
            }
        } else {
            if (fontStr == null && colorStr == null) {
                DImage(view.context, imageUrl)
            } else {
                DImage(view.context, imageUrl, text, fontStr!!.toFloat(), Color.parseColor(colorStr))
            }
        }
    }

    /**
     * Inflates the map_marker layout into one view that holds the info window text, the marker
     * image and the marker value. It then passes that view, wrapped as a DImage, with empty text.
     * statusInfoWindow picks the sub-map, either "normal" or "select". If the outer map or the
     * chosen sub-map is empty, the callback is never called.
     */
    private fun buildInfoWindow(infoWindow: Any?, statusInfoWindow: String, view: AMapView, imageUrl: String, paramMap: HashMap<String, Any>, callBack: MarkerCallBack) {
        val infoWindowMap = infoWindow as HashMap<*, *>
        if (infoWindowMap.size == 0) {
            return
        }
        // The sub-map for the status must exist. The cast on a missing key throws instead of
        // skipping.
        val infoWindowNormal = infoWindowMap[statusInfoWindow] as HashMap<*, *>
        if (infoWindowNormal.size != 0) {
            val layout = View.inflate(view.context, R.layout.map_marker, null)
            val tvInfoWindow = layout.findViewById<TextView>(R.id.tv_info_window)
            val gaivMarker = layout.findViewById<GAImageView>(R.id.gaiv_marker)
            val tvMarker = layout.findViewById<TextView>(R.id.tv_marker)

            val o = infoWindowNormal as Map<*, *>
            // fontStr, colorStr and text are all read from the info window sub-map. fontStr and
            // colorStr have no defaults here, unlike the text style path.
            val fontStrInfo = o["fontStr"] as String
            val colorStr = o["colorStr"] as String
            tvInfoWindow.text = o["text"].toString()
            tvInfoWindow.textSize = fontStrInfo.toFloat()
            tvInfoWindow.setTextColor(Color.parseColor(colorStr))


            // The image is loaded as a Uri for file URLs and by URL for http and https. Any other
            // string leaves the image view unset.
            if (pathIsFile(imageUrl)) {
                gaivMarker.setImageURI(Uri.parse(imageUrl))
            }
            if (pathIsHttp(imageUrl) || pathIsHttps(imageUrl)) {
                gaivMarker.setNormalImageUrl(imageUrl)
            }
            tvMarker.text = paramMap["value"] as String

            callBack.callBack(DImage(view.context, layout), "")
        }
    }

    /**
     * Chooses among three outcomes. With no text style and no info window, the plain image goes
     * out with the value as separate text. With a text style and no info window, the value is
     * drawn into the image, defaulting to size "15" and color "#8A000000". Whenever infoWindow is
     * non-null, buildInfoWindow decides, and the text style is ignored.
     */
    private fun buildMarkerStyle(statusInfoWindow: String, textStyleMap: Any?, infoWindow: Any?, view: AMapView, imageUrl: String, paramMap: HashMap<String, Any>, callBack: MarkerCallBack) {
        if (textStyleMap == null || (textStyleMap as HashMap<*, *>).size == 0) {
            if (infoWindow == null) {
                callBack.callBack(buildDImage(view, imageUrl, "", null, null), paramMap["value"] as String)
                return
            }
        } else {
            val o = textStyleMap as Map<*, *>
            val fontStr = if (o["fontStr"] != null) o["fontStr"] as String else "15"
            val colorStr = if (o["colorStr"] != null) o["colorStr"] as String else "#8A000000"
            if (infoWindow == null) {
                callBack.callBack(buildDImage(view, imageUrl, paramMap["value"] as String, fontStr, colorStr), "")
                return
            }
        }
        buildInfoWindow(infoWindow, statusInfoWindow, view, imageUrl, paramMap, callBack)
    }

    /**
     * Turns the callback-based addRoutes into a suspending call that returns true on failure and
     * false on success. The caller stays suspended until one of the two listener methods runs.
     */
    private suspend fun drawPoints(aMapView: AMapView, pointsGAs: MutableList<GALatLng>, lineWidthItem: Int, imageUrlItem: String, directModeItem: Int): Boolean {
        return suspendCoroutine {
            aMapView.addRoutes(pointsGAs, object : OnRoutesListener {
                override fun onFailed(exception: Int) {
                    // No promise is passed here. The caller reports the failure by reading the
                    // true result instead.
                    solveException(Exception(exception.toString()))
                    it.resume(true)
                }

                override fun onSuccess(pointsGALongs: MutableList<MutableList<GALatLng>>?) {
                    // Each route segment returned becomes its own polyline. The width is converted
                    // from dp to px, and the image comes from imageUrlItem. A null list draws
                    // nothing but still counts as success.
                    pointsGALongs?.forEach { latLngs ->
                        aMapView.addPolyLine(latLngs, AndroidUtil.dp2px(aMapView.context, lineWidthItem),
                            DImage(aMapView.context, Uri.parse(imageUrlItem)))
                    }
                    it.resume(false)
                }

            }, directModeItem)
        }
    }

    /**
     * Builds an ongoing, public, maximum-priority notification on the "location" channel. Tapping
     * it opens MainActivity. start passes it to enableBackgroundLocation with the number 1, and
     * onHostDestroy cancels notification id 1.
     */
    private fun getNotification(context: Context): Notification {
        var notification: Notification
        // The NotificationManager comes from MainActivity.mContext, not from the context
        // parameter, which is used only for the intent and the builder.
        val manager = MainActivity.mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val it = Intent(context, MainActivity::class.java)
        val pi = PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_IMMUTABLE)
        val builder = NotificationCompat.Builder(context, "location")
        builder.setContentIntent(pi)
                .setSmallIcon(R.drawable.wm_icon)
                .setContentTitle("多点来客为您服务")
                .setContentText("多点来客应用正在运行")

        //全局可见、常驻系统栏
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOngoing(true)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setPriority(NotificationCompat.PRIORITY_MAX)

        //Android 8.0 适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and above a notification must name a channel that exists. The channel is
            // therefore created before the builder is tied to the "location" id.
            val channel = NotificationChannel("location", "服务常驻通知", NotificationManager.IMPORTANCE_HIGH)
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            manager.createNotificationChannel(channel)
            builder.setChannelId("location")
        }

        notification = builder.build()
        return notification
    }

    /**
     * Returns 0.0 for a null string. A string that cannot be parsed, such as "abc", is reported
     * and also gives 0.0, so a bad point lands at 0.0 instead of failing the whole request.
     */
    private fun getSafeDouble(latitudeItem:String?):Double{
        try {
            return latitudeItem?.toDouble() ?: 0.0
        } catch (e: NumberFormatException) {
            CollectionTryCatchInfo.collectCatchException(e)
            return 0.0
        }
    }

    /**
     * Sends a "galleon" event with name "galleon.listener.latlon". Its content holds the error
     * code under "code" and the message under the key "nmessage", and startName tells JS which
     * session failed.
     */
    private fun locFai(e: Int, msg: String?,startName:String) {
        val eventMap = Arguments.createMap()
        eventMap.putString("name", "galleon.listener.latlon")
        val contentMap = Arguments.createMap()
        contentMap.putInt("code", e)
        contentMap.putString("nmessage", msg)
        eventMap.putMap("content", contentMap)
        eventMap.putString("startName", startName)

        reactApplicationContext?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit("galleon", eventMap)
    }

    /**
     * Sends the same event name as locFai, so JS tells success from failure by the content keys.
     * Latitude, longitude and accuracy are sent as doubles, with the float accuracy widened.
     */
    private fun locSuc(locationResult: GALocationResult,startName:String) {
        val eventMap = Arguments.createMap()
        eventMap.putString("name", "galleon.listener.latlon")
        val contentMap = Arguments.createMap()
        contentMap.putDouble("latitude", locationResult.latitude)
        contentMap.putDouble("longitude", locationResult.longitude)
        contentMap.putDouble("accuracy", locationResult.location.accuracy.toDouble())
        eventMap.putMap("content", contentMap)
        eventMap.putString("startName", startName)
        reactApplicationContext?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit("galleon", eventMap)
    }

    /**
     * Prefix checks are case-sensitive, so "FILE:" or "HTTP:" do not match. A path without a
     * scheme counts as a plain string in buildDImage.
     */
    private fun pathIsFile(res: String): Boolean {
        return res.startsWith("file:")
    }

    private fun pathIsHttp(res: String): Boolean {
        return res.startsWith("http:")
    }

    private fun pathIsHttps(res: String): Boolean {
        return res.startsWith("https:")
    }

    private fun pathIsUri(res: String): Boolean {
        return pathIsFile(res) || pathIsHttp(res) || pathIsHttps(res)
    }

    /**
     * Uses reflection to read the private mOperationsQueue of the UI implementation and the
     * private mNativeViewHierarchyManager of the queue, then resolves the tag to a native view. A
     * missing field, a bad cast or an unknown tag is reported and gives null, as does a view that
     * is not an AMapView.
     */
    private fun resolveMapViewByTag(tag: Int): AMapView? {
        if (null == reactApplicationContext) return null
        try {
            val uiManager = reactApplicationContext
                    ?.getNativeModule(UIManagerModule::class.java) ?: return null
            val uiImpl = uiManager.uiImplementation
            val uiViewOperationQueueField = uiImpl.javaClass.getDeclaredField("mOperationsQueue")
            uiViewOperationQueueField.isAccessible = true
            val uiViewOperationQueue = uiViewOperationQueueField.get(uiImpl) as UIViewOperationQueue
            val nativeViewHierarchyManagerField = UIViewOperationQueue::class.java.getDeclaredField("mNativeViewHierarchyManager")
            nativeViewHierarchyManagerField.isAccessible = true
            val nativeViewHierarchyManager = nativeViewHierarchyManagerField.get(uiViewOperationQueue) as NativeViewHierarchyManager
            val view = nativeViewHierarchyManager.resolveView(tag)
            return if (view is AMapView) view else null
        } catch (e: Throwable) {
            CollectionTryCatchInfo.collectCatchException(e)
            return null
        }
    }

    /**
     * promise 成功
     */
    private fun resolveOk(promise: Promise?) {
        // Resolves with a map whose code is 0 and whose msg is "ok". A null promise does nothing.
        promise?.let {
            val writableNativeMap = WritableNativeMap()
            writableNativeMap.putInt("code", 0)
            writableNativeMap.putString("msg", "ok")
            promise.resolve(writableNativeMap)
        }
    }

    private fun setLocationParam(loc: GALocation, param: HashMap<String, Any>?) {
        val sp = SettingParams()
        // The interval defaults to 30000 when absent. The value goes through toString, so a JS
        // number such as 5000 arrives as "5000.0". It is parsed as a double, then truncated.
        sp.interval = param?.get("interval")?.toString()?.toDouble()?.toLong() ?: 30000
        loc.setParams(sp)
    }

    /**
     * Without a promise the exception is dropped. Listener failures in drawPoints are
     * therefore not reported here.
     */
    private fun solveException(e: Exception, promise: Promise? = null) {
        promise?.reject("-1", e.message)
    }

    /**
     * The style map must hold imageUrl and selectedImageUrl as strings, because both casts throw
     * on a missing value. Both styles share one infoWindow map but read its "normal" and "select"
     * sub-maps.
     */
    private fun vaildStyle(view: AMapView, makeBuilder: IMakerBuilder, paramMap: HashMap<String, Any>) {
        val styleMap = paramMap["style"] as HashMap<*, *>
        val imageUrl = styleMap["imageUrl"] as String
        val selectedImageUrl = styleMap["selectedImageUrl"] as String
        val textStyle = styleMap["textStyle"]
        val selectedTextStyle = styleMap["selectedTextStyle"]
        val infoWindow = styleMap["infoWindow"]

        buildMarkerStyle("normal", textStyle, infoWindow, view, imageUrl, paramMap, object : MarkerCallBack {
            override fun callBack(dImage: DImage, text: String) {
                makeBuilder.setStyle(dImage, text, null, null)
            }

        })

        buildMarkerStyle("select", selectedTextStyle, infoWindow, view, selectedImageUrl, paramMap, object : MarkerCallBack {
            override fun callBack(dImage: DImage, text: String) {
                makeBuilder.setSelectStyle(dImage, text, null, null)
            }
        })


    }

    private fun vaildStyle(textStyleMap: Any?, view: AMapView, imageUrl: String, paramMap: HashMap<String, Any>, callBack: MarkerCallBack) {
        var dImage: DImage
        var tempValue: String
        if (textStyleMap != null && (textStyleMap as HashMap<*, *>).size != 0) {
            val o = textStyleMap as Map<*, *>
            val fontStr = if (o["fontStr"] != null) o["fontStr"] as String else "15"
            val colorStr = if (o["colorStr"] != null) o["colorStr"] as String else "#8A000000"
            dImage = buildDImage(view, imageUrl, paramMap["value"] as String, fontStr, colorStr)
            tempValue = ""
        } else {
            dImage = buildDImage(view, imageUrl, "", null, null)
            tempValue = paramMap["value"] as String
        }
        callBack.callBack(dImage, tempValue)
    }

    /**
     * Links three map listeners to direct events dispatched under the view's id. The marker
     * listener returns true in every case, so each marker tap counts as handled here.
     */
    override fun addEventEmitters(reactContext: ThemedReactContext, view: AMapView) {
        super.addEventEmitters(reactContext, view)
        val eventDispatcher: EventDispatcher = reactContext.getNativeModule(UIManagerModule::class.java)
                .eventDispatcher
        view.setOnMapLoadedListener {
            eventDispatcher.dispatchEvent(
                    MapLifeCycleEvent(
                            view.id,
                            MapLifeCycleEvent.buildMapLoadedEvent()
                    )
            )
        }
        view.setOnMarkerClickListener {
            // A null marker stands for a tap on the user location mark, which gets its own event.
            // Any other marker sends its identifier.
            if (it == null) {
                eventDispatcher.dispatchEvent(
                        MapClickEvent(
                                view.id,
                                MapClickEvent.buildUserLocationAnotationDidTappedEvent()
                        )
                )
            } else {
                eventDispatcher.dispatchEvent(
                        MapClickEvent(
                                view.id,
                                MapClickEvent.buildDidTapAnnotationEvent(it.identifier)
                        )
                )
            }
            return@setOnMarkerClickListener true
        }

        view.setOnMapClickListener {
            eventDispatcher.dispatchEvent(
                    MapClickEvent(
                            view.id,
                            MapClickEvent.buildMapViewDidTappedEvent()
                    )
            )
        }

    }

    /**
     * Every prop update first clears the map, so the array always replaces the markers instead of
     * adding to them. A null array leaves the map empty and the camera unmoved.
     */
    @ReactProp(name = "annotationList")
    fun annotationList(view: AMapView, annotationList: ReadableArray?) {
        logger.debug("annotationList=$annotationList")
        view.clear(true)
        annotationList?.toArrayList()?.also { list ->
            //移动视角
            val latlngs = mutableListOf<GALatLng>()
            list.forEach {
                // Items come from toArrayList, so JS numbers arrive as Double. An identifier of 7
                // arrives as 7.0 and becomes 7.
                val item = it as HashMap<String, *>
                val makeBuilder: IMakerBuilder = view.builder()
                vaildStyle(view, makeBuilder, item as HashMap<String, Any>)
                makeBuilder.setPosition(GALatLng(item["latitude"].toString().toDouble(), item["longitude"].toString().toDouble()))
                // A missing isSelected gives the string "null", which toBoolean reads as false.
                makeBuilder.select(item["isSelected"].toString().toBoolean())
                makeBuilder.setIdentifier((item["identifier"] as Double).toInt())
                makeBuilder.build()
                try {
                    latlngs.add(GALatLng(item["latitude"].toString().toDouble(), item["longitude"].toString().toDouble()))
                } catch (e: NumberFormatException) {
                    CollectionTryCatchInfo.collectCatchException(e)
                    logger.error("annotationList latlng number illegal")
                    e.printStackTrace()
                }
            }
            // moveCamera gets all the positions that were collected, so the view covers every
            // marker added in this update.
            view.moveCamera(latlngs, 20, 20, 20, 20)
        }
    }

    /**
     * @param acceptParams 起止点经纬度（slat、slng、elat、elng）及计算方式（format）
     */
    @ReactMethod
    fun calculateDistance(acceptParams: ReadableMap?, callback: Callback) {
        val params = acceptParams?.toHashMap()
        if (params != null) {
            val slat = params["slat"].toString().toDoubleOrNull()
            val slng = params["slng"].toString().toDoubleOrNull()
            val elat = params["elat"].toString().toDoubleOrNull()
            val elng = params["elng"].toString().toDoubleOrNull()
            // Only the string "true", in any letter case, selects calculateDistance. A missing or
            // false value selects calculateLineDistance.
            val format = params["format"].toString().toBoolean()
            if (slat != null && slng != null && elat != null && elng != null) {
                if (format) {
                    callback.invoke(com.priberix.gamap.utils.CommonUtils.calculateDistance(GALatLng(slat, slng), GALatLng(elat, elng)))
                } else {
                    callback.invoke(com.priberix.gamap.utils.CommonUtils.calculateLineDistance(GALatLng(slat, slng), GALatLng(elat, elng)))
                }
            } else {
                callback.invoke(null)
                GALog.w("latlng is not a valid , slat = $slat slng = $slng elat = $elat elng = $elng")
            }
        } else {
            callback.invoke(null)
            GALog.w("params latlng is empty")
        }
    }

    /**
     * 清除线路
     */
    @ReactMethod
    fun clearPolyRoutes(tag: Int, promise: Promise?) {
        // Resolves ok even when the tag does not resolve to a map view.
        resolveMapViewByTag(tag)?.also {
            it.removePolyLines()
        }
        resolveOk(promise)
    }

    /**
     * Each new instance replaces the view field. The manager adds itself as a lifecycle listener
     * again every time a view is created.
     */
    override fun createViewInstance(reactContext: ThemedReactContext): AMapView {
        view = (View.inflate(reactContext, R.layout.map_view, null) as AMapView).also {
            it.setUpMap(MapParams(true).also { map ->
                map.isFollow = false
            })
        }
        reactContext.addLifecycleEventListener(this)
        return view as AMapView
    }

    @ReactMethod
    fun destroyMapView(promise: Promise) {
        GALog.d("destroyMapView")
        view?.apply {
            onDestroy()
        }
        view = null
        promise.resolve("")
    }

    /**
     * 绘制点集合
     * @param tag 地图视图tag
     * @param readableArray 线段集合
     */
    @Throws(InterruptedException::class)
    @ReactMethod
    fun drawLinePoints(tag: Int, readableArray: ReadableArray, promise: Promise?) {
        // runBlocking holds the calling thread while drawPoints waits for each route result in
        // turn. Entries are drawn one after another, in array order.
        resolveMapViewByTag(tag)?.also { aMapView ->
            runBlocking {
                val array = readableArray
                val size = array.size()
                if (size <= 0) {
                    resolveOk(promise)
                    return@runBlocking
                }
                for (index in 0 until size) {
                    if (array.getType(index) != ReadableType.Map) {
                        aMapView.removePolyLines()
                        solveException(Exception("params type error  should be  json"))
                        return@runBlocking
                    } else {
                        val pointObj = array.getMap(index)
                        val lineStyleObj = pointObj.getMap("line_style")
                        val lineWidthItem = lineStyleObj.getInt("linewidth")
                        val imageUrlItem = lineStyleObj.getString("imageUrl")
                        val latlngArr: ReadableArray = pointObj.getArray("points")
                        val count = latlngArr.size()
                        val pointsGAs = mutableListOf<GALatLng>()
                        // Point entries that are not maps are skipped. Latitude is read from
                        // "slat" and longitude from "elng", and a null or bad value becomes 0.0.
                        for (i in 0 until count) {
                            if (latlngArr.getType(i) == ReadableType.Map) {
                                val pointObj: ReadableMap = latlngArr.getMap(i)
                                val latitudeItem = getSafeDouble(pointObj.getString("slat"))
                                val longitudeItem = getSafeDouble(pointObj.getString("elng"))
                                val item = GALatLng(latitudeItem, longitudeItem)
                                pointsGAs.add(item)
                            }
                        }
                        // direct_mode is read from the outer entry, not from line_style, and is
                        // passed to addRoutes as the planning mode.
                        val directModeItem = RNMapUtils.getIntSafe(pointObj, "direct_mode")
                        // On a route failure every polyline on the view, including those from
                        // earlier entries, is removed. The promise is rejected.
                        if (drawPoints(aMapView, pointsGAs, lineWidthItem, imageUrlItem, directModeItem)) {
                            aMapView.removePolyLines()
                            solveException(Exception("route planning failed"), promise)
                            return@runBlocking
                        }
                    }
                }
                resolveOk(promise)
            }

        }
    }

    /**
     * 绘制路线
     * @param tag 地图视图tag
     * @param readableArray 路线集合
     */
    @ReactMethod
    fun drawRoutePath(tag: Int, readableArray: ReadableArray, promise: Promise?) {
        // Unlike drawLinePoints, this draws the given points directly as polylines and does not
        // ask for route planning.
        resolveMapViewByTag(tag)?.also { aMapView ->
            val size = readableArray.size()
            // Builds the indexes 0..size-1, which is empty when the array is empty. Indexes are
            // then grouped by whether they hold a map. Each
            // non-map group rejects the promise once, and drawing continues with the map indexes
            // only.
            val ableIndexRange = (0 until size)
                .groupBy {
                    readableArray.getType(it) == ReadableType.Map
                }.filter { entry ->
                    if (!entry.key) {
                        solveException(Exception("参数类型错误"), promise)
                    }
                    entry.key
                }.flatMap { it.value }
            ableIndexRange.map { i ->
                val readableMap = readableArray.getMap(i)
                // Each map entry must hold line_style, with imageUrl and linewidth, and a routes
                // array. Each route point reads its "latitude" and "longitude" strings.
                val lineStyleObj = readableMap.getMap("line_style")
                val routesReal = readableMap.getArray("routes")
                val imageUrl = lineStyleObj.getString("imageUrl")
                val mLineWidth = lineStyleObj.getInt("linewidth")
                // Yields the indexes 0..size-1 of routes. An empty "routes" array yields no
                // indexes. Points whose latitude or longitude is
                // unparseable or null become 0.0 through getSafeDouble.
                val latlngStylesList = (0 until routesReal.size())
                    .map {
                        routesReal.getMap(it)
                    }
                    .filter { it != null }
                    .map {
                        GALatLng(
                            getSafeDouble(it.getString("latitude")),
                            getSafeDouble(it.getString("longitude"))
                        )
                    }
                    .toMutableList()
                // Width, image URL and points are packed into a mixed list and unpacked again by
                // position in forEach. Index 0 is the width, 1 is the URL and 2 is the points.
                mutableListOf(mLineWidth, imageUrl, latlngStylesList)
            }.forEach { item ->
                val mLineWidth = item[0] as Int
                val imageUrl = item[1] as String
                val latlngStylesList = item[2] as MutableList<GALatLng>
                aMapView.addPolyLine(
                    latlngStylesList,
                    AndroidUtil.dp2px(aMapView.context, mLineWidth),
                    DImage(aMapView.context, Uri.parse(imageUrl))
                )
            }
            // Resolves ok after every map entry has been drawn, including when some non-map
            // entries already caused a rejection.
            resolveOk(promise)
        }
    }

    override fun getExportedCustomDirectEventTypeConstants(): Map<String, Any> {
        // Maps two native event names to the JS prop names that receive them: annotation taps and
        // map lifecycle events.
        val map: MutableMap<String, Any> = MapBuilder.of()
        map["topAnnotationTapped"] = MapBuilder.of("registrationName", "onAnnotationTapped")
        map["topMapLifeCycle"] = MapBuilder.of("registrationName", "onMapLifeCycle")
        return map
    }

    fun getAMaps(): MutableMap<String, com.priberix.location.AmapLocation> {
        return aMaps
    }

    override fun getName(): String {
        // JS finds the view component by this name, "SuperRNMap".
        return MAPVIEW_MANAGER_NAME
    }

    fun getReactApplicationContext(): ReactApplicationContext? {
        return reactApplicationContext
    }

    /**
     * 获取导航信息
     * @param tag 地图视图tag
     * @param points 起止点（spoint、epoint）及规划模式（direct_mode）
     * @param promise 回调
     */
    @ReactMethod
    fun getToPointLatLngs(tag: Int, points: ReadableMap, promise: Promise?) {
        // exception is a val that each failure branch assigns exactly once. The success branch
        // returns before the shared solveException call at the end.
        resolveMapViewByTag(tag)?.also { aMapView ->
            val exception: Exception
            val directMode = RNMapUtils.getIntSafe(points, "direct_mode")
            // Turns the route into an array of maps whose latitude and longitude are strings. For
            // example, 39.9 becomes "39.9", wrapped under "routes".
            val dealResult: (List<GALatLng>) -> Unit = { routes ->
                val routeWritableNativeArray: WritableNativeArray = WritableNativeArray()
                for (i in routes.indices) {
                    val poiWritableNativeMap = WritableNativeMap()
                    poiWritableNativeMap.putString("latitude", routes[i].latitude.toString())
                    poiWritableNativeMap.putString("longitude", routes[i].longitude.toString())
                    routeWritableNativeArray.pushMap(poiWritableNativeMap)
                }
                val poiWritableNativeMap = WritableNativeMap()
                poiWritableNativeMap.putArray("routes", routeWritableNativeArray)
                promise?.resolve(poiWritableNativeMap)
            }
            // getIntSafe gives -1 here, and that value is treated as a missing or bad direct_mode.
            if(directMode == -1) {
                exception = IllegalArgumentException("params  direct_mode:-1 error")
            } else {
                val spoint = points.getMap("spoint")
                val epoint = points.getMap("epoint")
                if (spoint == null || epoint == null) {
                    exception = IllegalArgumentException("params  spoint or epoint is  null")
                } else {
                    // Both points use the keys "slat" and "elng". The start point is built from
                    // spoint's values and the end point from epoint's values.
                    val slat = spoint.getString("slat")
                    val slng = spoint.getString("elng")
                    val elat = epoint.getString("slat")
                    val elng = epoint.getString("elng")
                    if (slat == null || slng == null
                        || elat == null || elng == null
                    ) {
                        exception = IllegalArgumentException("params slat and elng in   spoint  or   epoint is  null")
                    } else {
                        try {
                            aMapView.addRoute(GALatLng(slat.toDouble(), slng.toDouble()),
                                GALatLng(elat.toDouble(), elng.toDouble()), object : OnRouteListener {
                                    override fun onFailed(code: Int) {
                                        solveException(Exception(code.toString()), promise)
                                    }

                                    override fun onSuccess(poiLatLng: List<GALatLng>?) {
                                        poiLatLng?.also { routes ->
                                            dealResult(routes)
                                        }
                                    }

                                }, directMode)
                            // Returns once the route request is issued. The promise is settled
                            // later by the listener: resolved on success, rejected on failure,
                            // never settled on a null route list.
                            return
                        } catch (e: NumberFormatException) {
                            exception = e
                            CollectionTryCatchInfo.collectCatchException(e)
                        }
                    }
                }
            }
            solveException(exception, promise)
        }

    }

    fun getView(): IMapView? {
        return view
    }


    @ReactMethod
    fun goCurLocation(tag: Int?) {
        logger.debug("goCurLocation")
        var latitude = view?.getLocation()?.latitude
        var longitude = view?.getLocation()?.longitude
        if (longitude != null && latitude != null) {
            view?.moveCamera(latitude!!, longitude!!, 15)
        }
    }

    /**
     * 跳转到第三方地图
     */
    @ReactMethod
    fun naviActionProtocol(naviJS: ReadableMap) {
        val naviModel = naviJS.toHashMap()
        // The mapType list defaults to ["AmapNavi"]. It filters the app list for availableMap and
        // names the apps in the install toast.
        val mapType: MutableList<String> = naviModel["mapType"] as MutableList<String>? ?:
                mutableListOf("AmapNavi")
        val actionType = naviModel["actionType"].toString()
        val sourceName = naviModel["sourceName"]
        val sourceLatitude = naviModel["sourceLatitude"]
        val sourceLongitude = naviModel["sourceLongitude"]
        val destinationName = naviModel["destinationName"].toString()
        val destinationLatitude = naviModel["destinationLatitude"].toString()
        val destinationLongitude = naviModel["destinationLongitude"].toString()

        val directModeJs = naviModel["directMode"]
        DMLog.d("directMode $directModeJs")
        // A missing directMode gives 3. A string is parsed, and a bad one is reported and thrown
        // again. A number from JS arrives as Double and is truncated, so 2.0 becomes 2.
        val directMode = when (directModeJs) {
            null -> 3
            is Double, is Long, is Int, is Float, is String -> {
                if (directModeJs is String) {
                    try {
                        directModeJs.toInt()
                    } catch (e: IllegalArgumentException) {
                        CollectionTryCatchInfo.collectCatchException(e)
                        throw e
                    }
                } else {
                    (directModeJs as Double).toInt()
                }
            }
            else -> throw IllegalArgumentException("directMode is error type : $directModeJs")
        }

        // availableMap asks for the apps matching mapType using the activity. supportedMap and any
        // other actionType ask for the full list.
        var mapApps = when (actionType) {
            ACTIONTYPE_AVAILABLEMAP -> OpenExternalMapAppUtils.getMapApps(MainActivity.mContext as Activity, mapType)
            ACTIONTYPE_SUPPORTEDMAP -> OpenExternalMapAppUtils.getMapApps()
            else -> {
                OpenExternalMapAppUtils.getMapApps()
            }
        }

        // When the status is 2, a toast lists the display name of each requested mapType, joined
        // by "、". For ["AmapNavi","QQNavi"] it shows two names. A key missing from
        // mapTypeCollection appends "null".
        OpenExternalMapAppUtils.setStatusListener(object : OpenExternalMapAppUtils.Companion.OnStatusChangeListener {
            override fun onStatusChanged(status: Int) {
                if (status == 2) {
                    val sb = StringBuffer()
                    mapType.forEachIndexed { index, entryType ->
                        sb.append(if (index == 0) mapTypeCollection[entryType] else "、${mapTypeCollection[entryType]}")
                    }
                    Toast.makeText(reactApplicationContext, "请安装${sb}客户端", Toast.LENGTH_SHORT).show()
                }
            }

        })
        // If either source coordinate was sent, the source point is used. Otherwise the start
        // comes from the stored view's current location, and without one only a log line is
        // written.
        if (sourceLatitude != null || sourceLongitude != null) {
            OpenExternalMapAppUtils.openMapDirection(MainActivity.mContext as Activity, mapApps, sourceLongitude.toString(), sourceLatitude.toString()
                    , sourceName.toString(), destinationLongitude, destinationLatitude,
                    destinationName, MainActivity.mContext.getString(R.string.app_name), directMode)
        } else {
            var latitude = view?.getLocation()?.latitude
            var longitude = view?.getLocation()?.longitude
            if (longitude != null && latitude != null) {
                OpenExternalMapAppUtils.openMapNavi(MainActivity.mContext as Activity, mapApps,
                        longitude.toString(), latitude.toString(), destinationName, destinationLongitude,
                        destinationLatitude, "", MainActivity.mContext.getString(R.string.app_name), directMode)
            } else {
                DMLog.d("未获取到起始地址 latitude : $latitude longitude : $longitude")
            }
        }
    }

    override fun onDropViewInstance(view: AMapView) {
        super.onDropViewInstance(view)
        GALog.d("onDropViewInstance")
    }

    override fun onHostDestroy() {
        // Cancels notification id 1, the number start passes with the background location
        // notification.
        val notificationMgr =
                MainActivity.mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationMgr.cancel(1)
        GALog.d("onHostDestroy")
    }

    override fun onHostPause() {
        GALog.d("onHostPause")
    }

    override fun onHostResume() {
        GALog.d("onHostResume")
        // Resumes only the stored view. Pause does nothing to the map.
        view?.onResume()
    }

    fun setAMaps(aMaps: MutableMap<String, com.priberix.location.AmapLocation>) {
        this.aMaps = aMaps
    }

    fun setReactApplicationContext(reactApplicationContext: ReactApplicationContext?) {
        this.reactApplicationContext = reactApplicationContext
    }

    fun setView(view: IMapView?) {
        this.view = view
    }

    @ReactProp(name = "showCompass")
    fun showCompass(view: AMapView, showCompass: Boolean) {

    }

    @ReactProp(name = "showUserLocation")
    fun showUserLocation(view: AMapView, show: Boolean?) {
    }

    @ReactMethod
    fun start(acceptParams: ReadableMap) {
        // A new GALocation and AmapLocation pair is made on every call. The AmapLocation is stored
        // in aMaps for one-shot calls too.
        val currentLocation = GALocation()
        val aMapLocation = com.priberix.location.AmapLocation()
        currentLocation.init(MainActivity.mContext, aMapLocation)
        logger.debug("start =$acceptParams")
        val params = acceptParams.toHashMap()
        val once = params["once"].toString().toBoolean()
        // A missing startName becomes the key "null". stop with a missing startName takes a
        // separate path that cancels every continuous session.
        val startName = params["startName"].toString()
        // Registered under startName, so a second start with the same name replaces the earlier
        // entry. A continuous start first stops the tracking already under that name, as stop
        // does; a one-shot start leaves it running.
        if (!once) gALocationMaps[startName]?.let {
            aMaps[startName]?.disableBackgroundLocation(true)
            it.cancel(onLocatedListenerMaps[startName])
        }
        aMaps[startName] = aMapLocation
        logger.debug("start=$once")
        if (once) {
            // The one-shot listener is not stored, so stop cannot cancel a one-shot request.
            currentLocation.loopOnce(object : OnLocatedListener {
                override fun onError(e: Int, msg: String?) {
                    locFai(e, msg, startName)
                }

                override fun onLocated(locationResult: GALocationResult) {
                    locSuc(locationResult, startName)
                }
            }).start()
        } else {
            // The interval must be set before listen and start, so continuous tracking uses it
            // from the first fix.
            setLocationParam(currentLocation, params)

            aMapLocation.enableBackgroundLocation(1, getNotification(MainActivity.mContext))
            val listener = object : OnLocatedListener {
                override fun onError(e: Int, msg: String?) {
                    locFai(e, msg, startName)
                }

                override fun onLocated(locationResult: GALocationResult) {
                    logger.debug("$locationResult" + "000000P")
                    locSuc(locationResult, startName)
                }
            }
            // Both maps are written before start, so a stop that arrives later finds the
            // GALocation and the listener together.
            gALocationMaps[startName] = currentLocation
            onLocatedListenerMaps[startName] = listener

            currentLocation.listen(listener).start()
        }
    }

    @ReactMethod
    fun stop(acceptParams: ReadableMap) {
        logger.debug("stop")
        val params = acceptParams.toHashMap()
        val startName = params["startName"].toString()
        // "null" here means startName was absent. Every continuous session is cancelled and
        // background location is disabled for each of them, but no entries are removed from the
        // maps.
        if (startName == "null") {
            gALocationMaps.keys.forEach { key ->

                val onLocatedListener = onLocatedListenerMaps[key]
                val gALocation = gALocationMaps[key]
                aMaps[key]?.disableBackgroundLocation(true)
                if (onLocatedListener == null || gALocation == null) return@forEach
                gALocation.cancel(onLocatedListener)
            }
            logger.debug("GALocation stop startName is null")
            return
        }
        val onLocatedListener = onLocatedListenerMaps[startName]
        val gALocation = gALocationMaps[startName]
        // Stopping a name that has no continuous session, such as one started with once true, only
        // logs. Its background location setting is left as it is.
        if (onLocatedListener == null || gALocation == null) {
            logger.debug("warning !!! GALocation onLocatedListener not to remove!!! startName = $startName")
            return
        }
        aMaps[startName]?.disableBackgroundLocation(true)
        gALocation.cancel(onLocatedListener)
    }


    @ReactProp(name = "userLocationUrl")
    fun userLocationUrl(view: AMapView, imageUrl: String?) {
        // A null URL leaves the location mark unchanged. Otherwise a plain image without text is
        // built.
        imageUrl?.apply {
            view.setLocationStyle(buildDImage(view, imageUrl, "", null, null))
        }
    }

    /**
     * @param zoomLevel 地图层级
     */
    @ReactProp(name = "zoomLevel")
    fun zoomLevel(view: AMapView, zoomLevel: Int) {
        // Passes the zoom level with the coordinates 0.0, 0.0.
        view.moveCamera(0.0, 0.0, zoomLevel)
    }


    companion object {
        private const val MAPVIEW_MANAGER_NAME = "SuperRNMap"
        private const val ACTIONTYPE_AVAILABLEMAP = "availableMap"
        private const val ACTIONTYPE_SUPPORTEDMAP = "supportedMap"

        private const val LATITUDE_REG = "/^(\\–|\\+)?([0–8]?\\d{1}\\.\\d{0,6}|90\\.0{0,6}|[0-8]?\\d{1}|90)$/"
        private const val LONGITUDE_REG = "/^(\\–|\\+)?(((\\d|[1–9]\\d|1[0-7]\\d|0{1,3})\\.\\d{0,6})|(\\d|[1-9]\\d|1[0-7]\\d|0{1,3})|180\\.0{0,6}|180)$/"

        internal var logger: GALog
        init {
            // The logger is created when the companion class loads, before any manager method uses
            // it.
            logger = GALog(MapManager::class.java)
        }

        @JvmField
        internal val mapTypeCollection: Map<String, String> = linkedMapOf<String, String>(
                "AmapNavi" to "高德地图",
                "BaiduNavi" to "百度地图",
                "QQNavi" to "腾讯地图",
                "GoogleNavi" to "谷歌地图"
        )
    }

}
