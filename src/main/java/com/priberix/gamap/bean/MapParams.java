/*
 * Gesture settings for a map, built either with one switch for all gestures or with four separate
 * switches. Each field that the chosen constructor leaves unset keeps Java's default false, except
 * isFollow, which starts true, and isZoomButtonShow, which is explicitly false.
 */
package com.priberix.gamap.bean;

public class MapParams {
    /**
     * the map auto follow is true
     */
    public boolean isFollow = true;
    public boolean isZoomButtonShow = false;
    /**
     * 是否触发所有手势
     */
    public boolean allGesturesEnabled;

    /**
     * 是否允许缩放手势
     */
    public boolean zoomGesturesEnabled;
    /**
     * 是否允许拖拽地图
     */
    public boolean scrollGesturesEnabled;
    /**
     * 是否允许旋转手势
     */
    public boolean rotateGesturesEnabled;
    /**
     * 是否允许倾斜手势
     */
    public boolean tiltGesturesEnabled;

    public MapParams(boolean allGestures){
        this.allGesturesEnabled = allGestures;
    }

    public MapParams(boolean isZoom,boolean isScroll,boolean isRotate,boolean isTilt){
        this.zoomGesturesEnabled = isZoom;
        this.scrollGesturesEnabled=isScroll;
        this.rotateGesturesEnabled=isRotate;
        this.tiltGesturesEnabled=isTilt;
    }
}
