/*
 * Base class for map markers. It holds the normal and selected MarkStyle, a selection flag and an
 * integer identifier. Position, removal and info windows get open defaults of zero or no-op that
 * subclasses override.
 */
package com.priberix.gamap

import android.content.Context

import com.priberix.gamap.bean.MarkStyle

abstract class MapMarker(context: Context,  selectStyle: MarkStyle?, style: MarkStyle?) {
    interface IMarkerListener {
        fun onMarkerClick(marker: MapMarker)
    }

    open var style: MarkStyle? = style
    open var selectStyle: MarkStyle? = selectStyle
    /**
     * Protected so subclasses can set it directly; select and unselect only toggle it, and
     * isSelected reads it.
     */
    protected var selected = false
    open var identifier = 0
    var context: Context

    open fun select() {
        selected = true
    }

    open fun unselect() {
        selected = false
    }

    open fun remove() {}

    /**
     * Both coordinates read 0.0 unless a subclass overrides them.
     */
    open val lat: Double
        get() = 0.0

    open val lon: Double
        get() = 0.0

    open val isSelected: Boolean
        get() = selected

    open fun showInfoWindow() {}

    open fun hideInfoWindow() {}

    init {
        this.context = context
        // Missing styles fall back to built-in drawables: selectStyle gets the focused icon and
        // style the normal icon.
        if (this.selectStyle == null) {
            this.selectStyle = MarkStyle(DImage(context, R.drawable.icon_map_marker_focused))
        }
        if (this.style == null) {
            this.style = MarkStyle(DImage(context, R.drawable.icon_map_marker_normal))
        }
    }
}
