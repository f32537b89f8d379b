/*
 * Callback with no arguments, called when the map finishes loading.
 */
package com.priberix.gamap.listener;

public interface OnMapLoadedListener {
    /**地图加载完成*/
    void onMapLoaded();
}
