/*
 * Route callback: a GALatLng list on success, an int code on failure.
 */
package com.priberix.gamap.listener;

import com.priberix.gamap.bean.GALatLng;

import java.util.List;

public interface OnRouteListener {
    void onSuccess(List<GALatLng> latLngList);
    void onFailed(int code);
}
