/*
 * Callback given the new GALatLng when the user's own location changes.
 */
package com.priberix.gamap.listener;

import com.priberix.gamap.bean.GALatLng;

public interface OnMyLocationChangeListener {
    /**
     * 我的位置发生变化
     * */
    void onMyLocationChange(GALatLng latLng);
}
