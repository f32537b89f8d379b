/*
 * Carries a map tap from native code to React Native as a "topAnnotationTapped" event tied to one
 * view tag. A caller builds the payload with one of the companion builders and wraps it with the
 * tag. The event dispatcher later calls dispatch, which hands the unchanged map to the emitter.
 */
package com.priberix.partner.framework.page.rn.module

import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.RCTEventEmitter

class MapClickEvent(viewTag:Int, map: WritableMap):Event<MapClickEvent>(viewTag){
    private  val EVENT_NAME = "topAnnotationTapped"
    private val event: WritableMap = map
    override fun dispatch(rctEventEmitter: RCTEventEmitter?) {
        // Nothing is sent when the emitter is null, and eventName resolves through getEventName to
        // the fixed name.
        rctEventEmitter?.receiveEvent(viewTag, eventName, event)
    }
    override fun getEventName(): String {
        return EVENT_NAME
    }
    companion object{
        /**
         * Every payload built here carries this key, and its value tells the JavaScript side which
         * of the three tap kinds occurred.
         */
        const val  TAPPE_TYPE = "tappeType"
        const val TAPPE_TYPE_DIDTAPANNOTATION = "didTapAnnotation"
        const val TAPPE_TYPE_MAPVIEW_DIDTAPPED = "mapViewDidTapped"
        const val TAPPE_TYPE_USER_LOCATION_ANOTATION_DID_TAPPED = "userLocationAnotationDidTapped"
        const val  TAPPE_PARAM_DIDTAPANNOTATION_IDENTIFIER = "identifier"
        fun buildDidTapAnnotationEvent(identifier:Int):WritableMap{
            return WritableNativeMap().also {
                it.putString(TAPPE_TYPE,TAPPE_TYPE_DIDTAPANNOTATION)
                it.putInt(TAPPE_PARAM_DIDTAPANNOTATION_IDENTIFIER,identifier)
            }
        }

        fun buildMapViewDidTappedEvent():WritableMap{
            return WritableNativeMap().also {
                it.putString(TAPPE_TYPE,TAPPE_TYPE_MAPVIEW_DIDTAPPED)
            }
        }

        fun buildUserLocationAnotationDidTappedEvent():WritableMap{
            return WritableNativeMap().also {
                it.putString(TAPPE_TYPE,TAPPE_TYPE_USER_LOCATION_ANOTATION_DID_TAPPED)
            }
        }
    }

}
