/*
 * Wraps an AMap marker as a MapMarker and switches its icon, title and info window between a
 * normal and a selected style. Style changes run on the IO dispatcher as chained jobs, and each
 * job waits for the previous one, so they apply in call order. remove detaches and releases
 * everything. After that, position reads return 0.0 and other calls do nothing through the null
 * marker.
 */
package com.priberix.gamap

import android.content.Context
import android.text.TextUtils
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.Marker
import com.priberix.gamap.bean.MarkStyle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AMapMarker(context: Context, marker: Marker?) : MapMarker(context,null,null) {
    var marker: Marker? = null

    override val lat: Double
        get() = marker?.position?.latitude ?: 0.0

    override val lon: Double
        get() = marker?.position?.longitude ?: 0.0

    init {
        this.marker = marker;
        // Links the map marker back to this wrapper through its object field; remove clears that
        // link.
        marker?.`object` = this
    }

    override fun select() {
        if (isSelected) return
        super.select()
        styleCurrent()?.apply {
            select(this)
        }
    }

    override fun unselect() {
        if (!isSelected) return
        super<MapMarker>.unselect()
        styleCurrent()?.let { select(it) }
    }

    private var styleJob: Job? = null

    private fun select(style: MarkStyle) {
        val previous = styleJob
        // Joining the previous job keeps an earlier style change that is still running from
        // overwriting a later one.
        styleJob = GlobalScope.launch(Dispatchers.IO) {
            previous?.join()
            style.image?.let {
                marker?.setIcon(BitmapDescriptorFactory.fromBitmap(it.bitmap))
            }
            marker?.title = style.title
            //自动显示隐藏
            if (TextUtils.isEmpty(style.title) && style.infoContents == null && style.infoWindow == null) {
                marker?.hideInfoWindow()
            } else {
                marker?.showInfoWindow()
            }
        }
    }


    fun styleCurrent(): MarkStyle? {
        return if (selected && selectStyle != null) selectStyle else style
    }

    override fun showInfoWindow() {
        marker?.showInfoWindow()
    }

    override fun hideInfoWindow() {
        marker?.hideInfoWindow()
    }

    override fun remove() {
        marker?.remove()
        selectStyle?.image?.release()
        style?.image?.release()
        marker?.`object` = null
        marker = null
    }
}
