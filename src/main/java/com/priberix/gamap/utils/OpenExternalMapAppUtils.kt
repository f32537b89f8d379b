package com.priberix.gamap.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.widget.Toast

/**
 * Opens the Gaode (AMap) or Baidu map app for a route or for navigation. The map apps are named
 * by package; the first one in the list given is used.
 */
class OpenExternalMapAppUtils {
    companion object {
        /** Supported map apps: Gaode first, then Baidu. */
        @JvmField
        val paks = arrayOf("com.autonavi.minimap", "com.baidu.BaiduMap")

        /** Status 2: none of the wanted map apps is installed. */
        const val STATUS_NOT_INSTALLED = 2

        /**
         * One listener for the whole process, replaced by each setStatusListener; while null, a
         * toast is shown instead.
         */
        @JvmField
        var listener: OnStatusChangeListener? = null

        /** The RN names of the map apps, in the order of paks. */
        private val mapTypes = arrayOf("AmapNavi", "BaiduNavi")

        interface OnStatusChangeListener {
            fun onStatusChanged(status: Int)
        }

        @JvmStatic
        fun setStatusListener(statusListener: OnStatusChangeListener?) {
            listener = statusListener
        }

        /**
         * Every supported map app, installed or not.
         */
        @JvmStatic
        fun getMapApps(): MutableList<String> {
            // A new list on each call, so callers may change it.
            return paks.toMutableList()
        }

        /**
         * The supported map apps installed on this device.
         */
        @JvmStatic
        fun getMapApps(context: Context): MutableList<String> {
            // On Android 11 and later, a package this app is not allowed to see counts as not
            // installed.
            return paks.filter { isInstalled(context, it) }.toMutableList()
        }

        /**
         * The installed map apps among the wanted ones (RN names such as "AmapNavi"), in the order
         * asked for.
         */
        @JvmStatic
        fun getMapApps(context: Activity, mapTypes: List<String>): MutableList<String> {
            val installed = getMapApps(context)
            return mapTypes.mapNotNull { type ->
                val index = this.mapTypes.indexOf(type)
                if (index >= 0) paks[index] else null
            }.filter { installed.contains(it) }.toMutableList()
        }

        /**
         * Plans a route from the start to the end in the first map app of mapApps.
         */
        @JvmStatic
        fun openMapDirection(
            context: Activity, mapApps: List<String>, startLon: String, startLat: String, startName: String,
            endLon: String, endLat: String, endName: String, sourceApplication: String, directMode: Int
        ) {
            // Only the first app is tried; an empty list or an unknown package reports not
            // installed.
            when (mapApps.firstOrNull()) {
                paks[0] -> ExtMapGaode.openGaodeRouteMap(context, startLon, startLat, startName, endLon, endLat, endName, sourceApplication, directMode)
                paks[1] -> ExtMapBaidu.openBaiduiDrectionMap(context, startLon, startLat, startName, endLon, endLat, endName, directMode)
                else -> notInstalled(context)
            }
        }

        /**
         * Navigates from the start to the end in the first map app of mapApps: driving mode
         * navigates by car, any other mode by (electric) bike.
         */
        @JvmStatic
        fun openMapNavi(
            context: Activity, mapApps: List<String>, startLon: String, startLat: String, endName: String,
            endLon: String, endLat: String, startName: String, sourceApplication: String, directMode: Int
        ) {
            // endName comes fifth and startName eighth here, unlike in openMapDirection; paks[1]
            // gets no names, and paks[0] gets only the end.
            val type = if (directMode == IMap.DIRECT_MODE.driving) 1 else 2
            when (mapApps.firstOrNull()) {
                paks[0] -> ExtMapGaode.openGaodeNaviMap(context, sourceApplication, endName, endLat, endLon, type)
                paks[1] -> ExtMapBaidu.openBaiduNaviMap(context, startLon, startLat, endLon, endLat, type)
                else -> notInstalled(context)
            }
        }

        private fun notInstalled(context: Context) {
            val statusListener = listener
            // A set listener takes the place of the toast, so the host can show its own message.
            if (statusListener != null) {
                statusListener.onStatusChanged(STATUS_NOT_INSTALLED)
            } else {
                Toast.makeText(context, "请下载地图客户端", Toast.LENGTH_SHORT).show()
            }
        }

        private fun isInstalled(context: Context, packageName: String): Boolean {
            return try {
                // Flags 0: only whether the package exists matters.
                context.packageManager.getPackageInfo(packageName, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }
    }
}
