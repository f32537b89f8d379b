package com.priberix.location.common.bean;

import com.amap.api.location.AMapLocation;

/**
 * One location fix: the AMap location it came from, its coordinates and the city and area codes.
 */
public class GALocationResult {
    private AMapLocation location;
    /**
     * cityCode and adCode are not filled by the constructor and stay null until set.
     */
    public String cityCode;//城市编码
    public String adCode;//区域编码

    public GALocationResult(AMapLocation location) {
        this.location = location;
    }

    public AMapLocation getLocation() {
        return location;
    }

    /**
     * Throws a NullPointerException when built with a null location.
     */
    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }
}
