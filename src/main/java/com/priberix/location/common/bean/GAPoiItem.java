/*
 * Holds one place returned by a point-of-interest search: its identifier, name, address text,
 * region names and codes, and coordinates. Fields are public and can also be read through getters;
 * nothing here checks or computes a value.
 */
package com.priberix.location.common.bean;

public class GAPoiItem {
    public String adCode;//区域编码
    public String cityCode;//城市编码
    public String cityName;//城市名
    public String districtName;//区县名
    /**
     * Coordinates are plain doubles with no range check, and both stay 0.0 when never set.
     */
    public double latitude;//纬度
    public double longitude;//经度
    public String poiId;//唯一ID
    public String provinceName;//省份名
    public String snippet;//地址
    public String title;//名称

    public String getAdCode() {
        return adCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public String getDistrictName() {
        return districtName;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getPoiId() {
        return poiId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getTitle() {
        return title;
    }
}
