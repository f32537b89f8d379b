/*
 * Declares the steps for assembling a MapMarker: identifier, normal and selected styles with
 * optional title and info views, position, selection, then build, which may return null.
 */
package com.priberix.gamap

import android.view.View

import com.priberix.gamap.bean.GALatLng

interface IMakerBuilder {
    fun setIdentifier(identifier: Int)
    fun setStyle(image: DImage, title: String?, infoWindow: View?, infoContents: View?)
    fun setSelectStyle(image: DImage, title: String?, infoWindow: View?, infoContents: View?)
    fun setPosition(gaLatLng: GALatLng)
    fun select(isSelect: Boolean)
    fun build(): MapMarker?
}
