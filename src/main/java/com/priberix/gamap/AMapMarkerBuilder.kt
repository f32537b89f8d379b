/*
 * Collects marker options, styles, selection and an identifier through the IMakerBuilder setters.
 * build then adds the marker to the map and wraps it in an AMapMarker. The setters only store
 * values, so they must be called before build; styles set afterwards do not reach a marker that
 * has already been built.
 */
package com.priberix.gamap

import android.content.Context
import android.view.View
import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.priberix.gamap.bean.GALatLng
import com.priberix.gamap.bean.MarkStyle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AMapMarkerBuilder(var context: Context, var aMap: AMap) : IMakerBuilder {

    var markerOption = MarkerOptions()
    var markerStyle: MarkStyle? = null
    var selectMarkerStyle: MarkStyle? = null
    var isSelect: Boolean = false

    var id: Int = 0


    override fun build(): MapMarker {
        // With the unconfined dispatcher the block starts on the calling thread and has no
        // suspension point. The icon and title are therefore set on markerOption before addMarker
        // reads it.
        GlobalScope.launch(Dispatchers.Unconfined) {
            // The selected style is used only when selection was requested and a select style was
            // set; otherwise the normal style applies.
            val style: MarkStyle? = when {
                isSelect && selectMarkerStyle != null -> selectMarkerStyle
                isSelect -> markerStyle
                else -> markerStyle
            }
            style?.let {
                val image = it.image
                markerOption.icon(BitmapDescriptorFactory.fromBitmap(image.bitmap))
                markerOption.title(it.title)
            }
        }
        val marker: Marker = aMap.addMarker(markerOption)
        return AMapMarker(context, marker).apply {  
            // Without a select style, the normal style also serves as the selected one.
            selectStyle = selectMarkerStyle ?: markerStyle
            style = markerStyle
            identifier = id
            if (isSelect) {
                select()
            }
            marker.isVisible = true
        }
    }

    override fun setStyle(image: DImage, title: String?, infoWindow: View?, infoContents: View?) {
        markerStyle = MarkStyle(image)
        markerStyle?.title = title
        markerStyle?.infoWindow = infoWindow
        markerStyle?.infoContents = infoContents
    }

    override fun setSelectStyle(image: DImage, title: String?, infoWindow: View?, infoContents: View?) {
        selectMarkerStyle = MarkStyle(image)
        selectMarkerStyle?.title = title
        selectMarkerStyle?.infoWindow = infoWindow
        selectMarkerStyle?.infoContents = infoContents
    }

    override fun setPosition(latLng: GALatLng) {
        markerOption.position(LatLng(latLng.latitude, latLng.longitude))
    }

    override fun select(select: Boolean) {
        isSelect = select
    }

    override fun setIdentifier(identifier: Int) {
        id = identifier
    }
}
