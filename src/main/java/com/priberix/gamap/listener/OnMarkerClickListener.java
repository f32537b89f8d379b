/*
 * Callback handed the clicked MapMarker; it returns a boolean result.
 */
package com.priberix.gamap.listener;

import com.priberix.gamap.MapMarker;

public interface OnMarkerClickListener {
    /**
     * 点击了 marker
     * */
    boolean onMarkerClick(MapMarker marker);
}
