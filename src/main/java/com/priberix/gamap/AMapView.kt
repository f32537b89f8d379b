/*
 * Wraps an AMap MapView in a FrameLayout and drives it for the RN map component. setUpMap sets
 * gestures and location tracking, and the listener setters forward map, marker and load events.
 * addRoutes splits a multi-point route into legs, each leg is searched asynchronously by addRoute,
 * and deliver turns each reply into points or a failure code. Polylines drawn by addPolyLine are
 * tracked so that removePolyLines and onDestroy can take them off again, and the location listener
 * keeps the last fix for getLocation. The host forwards onResume and onDestroy to the map view.
 */
package com.priberix.gamap

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.priberix.gamap.bean.GALatLng
import com.priberix.gamap.bean.MapParams
import com.priberix.gamap.listener.OnMapClickListener
import com.priberix.gamap.listener.OnMapLoadedListener
import com.priberix.gamap.listener.OnMarkerClickListener
import com.priberix.gamap.listener.OnRouteListener
import com.priberix.gamap.utils.IMap

/**
 * The AMap map behind the RN map component: markers, camera, the user's location, and routes
 * searched with AMap's route search and drawn as textured polylines.
 */
class AMapView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), IMapView {

    /**
     * Created together with the view; aMap below reads mapView.map on each access instead of
     * caching it.
     */
    val mapView: MapView = MapView(context)
    val aMap: AMap
        get() = mapView.map

    /**
     * Lists only the lines drawn through addPolyLine, so removePolyLines removes these and leaves
     * markers alone.
     */
    private val polyLines = ArrayList<Polyline>()
    /**
     * Written by the location listener set in setUpMap and read by getLocation; stays null until a
     * fix other than (0, 0) arrives.
     */
    private var myLocation: GALatLng? = null

    init {
        addView(mapView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // Called with no saved state right after the map view is added, so the map exists before
        // setUpMap reaches aMap.
        mapView.onCreate(null)
    }

    fun setUpMap(params: MapParams) {
        aMap.uiSettings.apply {
            isZoomControlsEnabled = params.isZoomButtonShow
            // allGesturesEnabled takes precedence: the four per-gesture flags are read only when
            // it is false.
            if (params.allGesturesEnabled) {
                setAllGesturesEnabled(true)
            } else {
                isZoomGesturesEnabled = params.zoomGesturesEnabled
                isScrollGesturesEnabled = params.scrollGesturesEnabled
                isRotateGesturesEnabled = params.rotateGesturesEnabled
                isTiltGesturesEnabled = params.tiltGesturesEnabled
            }
        }
        // Following keeps the camera on the user; otherwise the dot moves and the camera stays.
        aMap.myLocationStyle = MyLocationStyle().myLocationType(
            if (params.isFollow) MyLocationStyle.LOCATION_TYPE_FOLLOW
            else MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER
        )
        aMap.setOnMyLocationChangeListener { location ->
            if (location != null && (location.latitude != 0.0 || location.longitude != 0.0)) {
                myLocation = GALatLng(location.latitude, location.longitude)
            }
        }
        // Turned on last, after the style and the change listener have been set.
        aMap.isMyLocationEnabled = true
    }

    fun setLocationStyle(image: DImage) {
        image.bitmap?.let {
            // Starts from the map's current style, so the location type chosen in setUpMap stays
            // and only the icon changes; a null bitmap changes nothing.
            aMap.myLocationStyle = aMap.myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromBitmap(it))
        }
    }

    fun setOnMapLoadedListener(listener: OnMapLoadedListener) {
        aMap.setOnMapLoadedListener { listener.onMapLoaded() }
    }

    /**
     * The marker's wrapper is handed on; the user's own location dot has none, so it comes as null.
     */
    fun setOnMarkerClickListener(listener: OnMarkerClickListener) {
        aMap.setOnMarkerClickListener { marker -> listener.onMarkerClick(marker.`object` as? MapMarker) }
    }

    fun setOnMapClickListener(listener: OnMapClickListener) {
        aMap.setOnMapClickListener { latLng -> listener.onMapClick(GALatLng(latLng.latitude, latLng.longitude)) }
    }

    fun builder(): IMakerBuilder {
        return AMapMarkerBuilder(context, aMap)
    }

    /**
     * Removes markers and lines; the user's location dot stays when asked to.
     */
    fun clear(isKeepMyLocation: Boolean) {
        // Only drops the references, because aMap.clear takes the lines off the map itself; the
        // emptied list keeps removePolyLines from touching them later.
        polyLines.clear()
        aMap.clear(isKeepMyLocation)
    }

    /**
     * Fits the camera to the points, keeping the given padding (pixels) on each side.
     */
    fun moveCamera(latLngs: List<GALatLng>, paddingLeft: Int, paddingRight: Int, paddingTop: Int, paddingBottom: Int) {
        // An empty list leaves the camera where it is instead of building empty bounds.
        if (latLngs.isEmpty()) return
        val bounds = LatLngBounds.Builder()
        latLngs.forEach { bounds.include(LatLng(it.latitude, it.longitude)) }
        // The padding is passed in the order left, right, top, bottom, which is the order
        // newLatLngBoundsRect takes.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds.build(), paddingLeft, paddingRight, paddingTop, paddingBottom))
    }

    /**
     * A centre of (0, 0) keeps the current centre and only changes the zoom.
     */
    override fun moveCamera(latitude: Double, longitude: Double, zoomLevel: Int) {
        // For example, (0.0, 0.0, 15) only zooms to 15, while (39.9, 116.4, 15) also centres the
        // camera there.
        if (latitude == 0.0 && longitude == 0.0) {
            aMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel.toFloat()))
        } else {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(latitude, longitude), zoomLevel.toFloat()))
        }
    }

    override fun getLocation(): GALatLng? {
        return myLocation
    }

    /**
     * A null texture bitmap leaves a plain line of the given width; in either case the new line is
     * added to polyLines.
     */
    fun addPolyLine(latLngs: List<GALatLng>, width: Int, texture: DImage) {
        val options = PolylineOptions()
            .addAll(latLngs.map { LatLng(it.latitude, it.longitude) })
            .width(width.toFloat())
        texture.bitmap?.let {
            options.setUseTexture(true)
            options.customTexture = BitmapDescriptorFactory.fromBitmap(it)
        }
        polyLines.add(aMap.addPolyline(options))
    }

    fun removePolyLines() {
        polyLines.forEach { it.remove() }
        polyLines.clear()
    }

    /**
     * Routes leg by leg between consecutive points; the listener hears once every leg has come.
     */
    fun addRoutes(points: List<GALatLng>, listener: OnRoutesListener, directMode: Int) {
        // With 0 or 1 point there is no leg, so it fails at once without any search.
        if (points.size < 2) {
            listener.onFailed(ROUTE_NO_POINTS)
            return
        }
        val compion = RounterCompion(points, listener)
        // Three points make legs 0 and 1, which are searched at the same time, so their replies
        // may arrive in any order.
        for (index in 0 until points.size - 1) {
            addRoute(points[index], points[index + 1], object : OnRouteListener {
                override fun onSuccess(latLngList: List<GALatLng>) {
                    // Each loop iteration has its own index, so every reply is passed on with the
                    // position of its own leg.
                    compion.onSuccess(latLngList, index)
                }

                override fun onFailed(code: Int) {
                    compion.onFailed(code)
                }
            }, directMode)
        }
    }

    /**
     * Searches one route with AMap's route search in the given mode (IMap.DIRECT_MODE); the
     * listener gets the route's points, or AMap's result code when there is no route.
     */
    fun addRoute(start: GALatLng, end: GALatLng, listener: OnRouteListener, directMode: Int) {
        val fromAndTo = RouteSearch.FromAndTo(
            LatLonPoint(start.latitude, start.longitude),
            LatLonPoint(end.latitude, end.longitude)
        )
        // A new RouteSearch for each leg, each with its own listener, keeps concurrent legs from
        // sharing callbacks.
        val routeSearch = RouteSearch(context)
        routeSearch.setRouteSearchListener(object : RouteSearch.OnRouteSearchListener {
            override fun onBusRouteSearched(result: BusRouteResult?, code: Int) {
                // Only the first path is used. For transit, each step gives its walking points
                // first and then the points of its bus lines.
                val path = result?.paths?.firstOrNull()
                deliver(listener, code, path?.steps?.flatMap { step ->
                    (step.walk?.steps?.flatMap { it.polyline } ?: emptyList()) +
                            step.busLines.flatMap { it.polyline }
                })
            }

            override fun onDriveRouteSearched(result: DriveRouteResult?, code: Int) {
                deliver(listener, code, result?.paths?.firstOrNull()?.steps?.flatMap { it.polyline })
            }

            override fun onWalkRouteSearched(result: WalkRouteResult?, code: Int) {
                deliver(listener, code, result?.paths?.firstOrNull()?.steps?.flatMap { it.polyline })
            }

            override fun onRideRouteSearched(result: RideRouteResult?, code: Int) {
                deliver(listener, code, result?.paths?.firstOrNull()?.steps?.flatMap { it.polyline })
            }
        })
        // Any mode other than transit, driving or walking is searched as a ride.
        when (directMode) {
            IMap.DIRECT_MODE.transit -> routeSearch.calculateBusRouteAsyn(
                RouteSearch.BusRouteQuery(fromAndTo, RouteSearch.BUS_DEFAULT, "", 0)
            )
            IMap.DIRECT_MODE.driving -> routeSearch.calculateDriveRouteAsyn(
                RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DRIVING_SINGLE_DEFAULT, null, null, "")
            )
            IMap.DIRECT_MODE.walking -> routeSearch.calculateWalkRouteAsyn(RouteSearch.WalkRouteQuery(fromAndTo))
            else -> routeSearch.calculateRideRouteAsyn(RouteSearch.RideRouteQuery(fromAndTo))
        }
    }

    private fun deliver(listener: OnRouteListener, code: Int, points: List<LatLonPoint>?) {
        // A success code with no points is reported as ROUTE_NO_POINTS, and any other code is
        // passed on unchanged; for example, 1000 with an empty path gives -1.
        if (code == ROUTE_SUCCESS && !points.isNullOrEmpty()) {
            listener.onSuccess(points.map { GALatLng(it.latitude, it.longitude) })
        } else {
            listener.onFailed(if (code == ROUTE_SUCCESS) ROUTE_NO_POINTS else code)
        }
    }

    override fun onResume() {
        mapView.onResume()
    }

    override fun onDestroy() {
        // The lines are removed before the map view is destroyed.
        removePolyLines()
        mapView.onDestroy()
    }

    companion object {
        /** AMap's search result code for success. */
        const val ROUTE_SUCCESS = 1000
        /** A search that succeeded without points, or too few points to route. */
        const val ROUTE_NO_POINTS = -1
    }
}
