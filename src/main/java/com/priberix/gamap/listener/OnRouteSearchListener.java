/*
 * Route search callbacks, one each for bus, drive, walk and ride, each receiving the result as a
 * GALatLng list.
 */
package com.priberix.gamap.listener;

import com.priberix.gamap.bean.GALatLng;

import java.util.List;

public interface OnRouteSearchListener {
    void onBusRouteSearched(List<GALatLng> result);

    void onDriveRouteSearched(List<GALatLng> result);

    void onWalkRouteSearched(List<GALatLng> result);

    void onRideRouteSearched(List<GALatLng> result);

}
