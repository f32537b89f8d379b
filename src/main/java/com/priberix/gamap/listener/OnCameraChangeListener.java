/*
 * Callback given a GALatLng when a map camera change finishes.
 */
package com.priberix.gamap.listener;

import com.priberix.gamap.bean.GALatLng;

public interface OnCameraChangeListener {
    /**
     * 地图的camera 变化结束
     * */
    void onCameraChangeFinish(GALatLng latLng);
}
