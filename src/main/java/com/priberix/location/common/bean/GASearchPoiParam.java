/*
 * Carries the inputs of one point-of-interest search. The constructor used sets the search type:
 * the coordinate constructor sets TYPE_LOCATION_SEARCH and leaves keywords null, while the keyword
 * constructor sets TYPE_KEYWORD_SEARCH and leaves latitude and longitude at 0.0. Fields are
 * private with no setters, so a parameter object cannot change after it is built.
 */
package com.priberix.location.common.bean;

public class GASearchPoiParam {
    /**
     * Search types and sort rules are separate value sets that overlap: TYPE_KEYWORD_SEARCH and
     * TYPE_SORT_COMPREHENSIVE are both 1, so a value means something only in its own field.
     */
    public final static int TYPE_KEYWORD_SEARCH = 0x1;
    public final static int TYPE_LOCATION_SEARCH = 0x2;
    public final static int TYPE_SORT_DISTANCE = 0x0;
    public final static int TYPE_SORT_COMPREHENSIVE = 0x1;

    private double latitude;
    private double longitude;
    private int searchType;//搜索类型
    private int sortRule;//排序类型
    private int radius;//搜索半径
    private String cityName;//城市名
    private String types;//地点类型
    private String keywords;

    // 位置搜索参数
    public GASearchPoiParam(double latitude, double longitude, int sortRule, String types, int radius, String cityName) {
        this.searchType = TYPE_LOCATION_SEARCH;
        this.latitude = latitude;
        this.longitude = longitude;
        this.sortRule = sortRule;
        this.types = types;
        this.radius = radius;
        this.cityName = cityName;
    }

    // 关键字搜索参数
    public GASearchPoiParam(String keywords, int sortRule, String types, int radius, String cityName) {
        this.searchType = TYPE_KEYWORD_SEARCH;
        this.keywords = keywords;
        this.sortRule = sortRule;
        this.types = types;
        this.radius = radius;
        this.cityName = cityName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getKeywords() {
        return keywords;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getRadius() {
        return radius;
    }

    public int getSearchType() {
        return searchType;
    }

    public int getSortRule() {
        return sortRule;
    }

    public String getTypes() {
        return types;
    }
}
