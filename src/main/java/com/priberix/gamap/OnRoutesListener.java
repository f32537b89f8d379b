package com.priberix.gamap;

import com.priberix.gamap.bean.GALatLng;

import java.util.List;

/**
 * Result of routing through several points: one point list per leg, or the failing search code.
 */
public interface OnRoutesListener {
    /**
     * One list per leg, so routing through n points gives n - 1 lists.
     */
    void onSuccess(List<List<GALatLng>> routes);

    void onFailed(int code);
}
