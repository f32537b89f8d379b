/*
 * Callback given the GALatLng of a point clicked on the map.
 */
package com.priberix.gamap.listener;

import com.priberix.gamap.bean.GALatLng;

public interface OnMapClickListener {
    /**
     * 点击了地图
     * */
    void onMapClick(GALatLng latLng);
}
