package com.priberix.gamap

import com.priberix.gamap.bean.GALatLng

/**
 * A map view as the RN map manager keeps it: where the user is, where the camera looks, and the
 * host lifecycle.
 */
interface IMapView {
    /**
     * The user's last known position on the map, or null before the first fix.
     */
    fun getLocation(): GALatLng?

    fun moveCamera(latitude: Double, longitude: Double, zoomLevel: Int)

    /**
     * To be called when the host resumes, so the map can redraw.
     */
    fun onResume()

    /**
     * To be called once when the host goes away.
     */
    fun onDestroy()
}
