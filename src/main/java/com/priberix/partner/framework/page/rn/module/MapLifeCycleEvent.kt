/*
 * Sends map lifecycle notices to React Native as "topMapLifeCycle" events tied to a view tag, in
 * the same way as the tap event: buildMapLoadedEvent makes a payload whose lifeCycle key reads
 * onMapLoaded, and dispatch forwards that map unchanged.
 */
package com.priberix.partner.framework.page.rn.module

import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.RCTEventEmitter

class MapLifeCycleEvent(viewTag:Int, map: WritableMap):Event<MapLifeCycleEvent>(viewTag){
    private  val EVENT_NAME = "topMapLifeCycle"
    private val event: WritableMap = map


    override fun dispatch(rctEventEmitter: RCTEventEmitter?) {
        // Nothing is sent when the emitter is null.
        rctEventEmitter?.receiveEvent(viewTag, eventName, event)
    }
    override fun getEventName(): String {
        return EVENT_NAME
    }
    companion object{
        private const val LIFE_CYCLE = "lifeCycle"
        private const val LIFE_CYCLE_ONMAPLOADED = "onMapLoaded"
        fun buildMapLoadedEvent():WritableMap{
            return WritableNativeMap().also {
                it.putString(LIFE_CYCLE,LIFE_CYCLE_ONMAPLOADED)
            }
        }
    }

}
