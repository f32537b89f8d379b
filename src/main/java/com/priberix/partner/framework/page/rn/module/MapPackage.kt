/*
 * Registers a single MapManager instance with React Native, both as a native module and as the
 * view manager for AMapView, so module calls and view handling share its state.
 */
package com.priberix.partner.framework.page.rn.module

import com.priberix.gacommon.log.GALog
import com.priberix.gamap.AMapView
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.LayoutShadowNode
import com.facebook.react.uimanager.ViewManager

class MapPackage:ReactPackage {
    var mapManager: MapManager
    init {
        mapManager = MapManager()
    }

    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        // Both factory methods pass the context, so the manager has it whichever list React Native
        // asks for first.
        mapManager.setReactApplicationContext(reactContext)
        return mutableListOf(mapManager)
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<AMapView, LayoutShadowNode>> {
        mapManager.setReactApplicationContext(reactContext)
        return mutableListOf(mapManager)
    }
    companion object {
        internal var logger = GALog(MapPackage::class.java)
    }
}
