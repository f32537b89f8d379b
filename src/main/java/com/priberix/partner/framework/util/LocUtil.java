/*
 * Gets a single device position fix through the AMap location client and keeps the last successful
 * latitude and longitude in a process-wide singleton. init must run first, because invokeLocation
 * builds the client from the stored context on its first call and reuses that client afterwards.
 * Each request reports to the caller's listener as either a result or an error. The callback then
 * calls stopLocation, which unregisters the listener and halts the client.
 */
package com.priberix.partner.framework.util;

import com.priberix.location.AmapLocation;
import com.priberix.location.GALocation;
import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.priberix.gacommon.log.GALog;

/**
 * @description 定位工具类(缓存最近一次定位的经纬度)
 */

public class LocUtil {

    static GALog logger = new GALog(LocUtil.class);
    public static final String TAG = "LocUtil";
    private Context ctx = null;
    /**
     * These hold the last successful fix. Both stay 0.0 until a fix arrives with error code 0
     * while a listener is supplied.
     */
    private double lng;
    private double lat;
    public AMapLocationClient mLocationClient = null;
    private AMapLocationListener mAMapLocationListener = null;

    private static final LocUtil locHelper = new LocUtil();

    private LocUtil() {

    }

    public static LocUtil getInstance() {
        return locHelper;
    }

    public double getLat() {
        return this.lat;
    }

    public double getLng() {
        return this.lng;
    }

    /**
     * Stores the context that invokeLocation later uses to build the location client. It also
     * initialises GALocation with the AmapLocation provider.
     */
    public void init(Context ctx) {
        this.ctx = ctx;
        GALocation.getInstance().init(ctx, AmapLocation.getInstance());
    }

    /**
     * The client is created only once, with setOnceLocation(true), so each call asks for a single
     * fix. A new listener object replaces the previous one on every call.
     */
    public void invokeLocation(final OnLocListener listener) {
        if (mLocationClient == null) {
            //初始化定位
            mLocationClient = new AMapLocationClient(ctx);
            //初始化定位参数
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            //设置只定位一次
            mLocationOption.setOnceLocation(true);
            //给定位客户端对象设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
        }
        //设置定位监听
        mAMapLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                if (amapLocation != null) {
                    logger.debug(amapLocation.toStr());
                    if (amapLocation.getErrorCode() == 0) {
                        if (listener != null) {
                            // The cache is only updated when a listener is supplied, so a call
                            // with a null listener leaves getLat and getLng unchanged.
                            lat = amapLocation.getLatitude();
                            lng = amapLocation.getLongitude();
                            // Longitude is passed before latitude, following the parameter order
                            // of OnLocListener.onResult.
                            listener.onResult(amapLocation.getLongitude(),
                                amapLocation.getLatitude(), amapLocation.getAddress(), amapLocation);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(amapLocation.getErrorCode(),
                                amapLocation.getErrorInfo());
                        }
                    }

                } else {
                    if (listener != null) {
                        // A null location is reported with the fixed code 9999 rather than with an
                        // AMap error code.
                        listener.onError(9999, "暂时无法获取到定位");
                    }
                }
                // This runs after success and error alike, so the client is stopped and this
                // listener removed after the first callback of each request.
                stopLocation();
            }
        };
        mLocationClient.setLocationListener(mAMapLocationListener);
        //启动定位
        mLocationClient.startLocation();

    }

    /**
     * 停止定位
     */
    public void stopLocation() {
        // Does nothing before the first invokeLocation, because the client is only created there.
        if (mLocationClient != null) {
            //移除定位监听
            mLocationClient.unRegisterLocationListener(mAMapLocationListener);
            mLocationClient.stopLocation();
        }
    }

    public static interface OnLocListener {

        void onResult(double lng, double lat, String address, AMapLocation aMapLocation);

        void onError(int errorCode, String msg);
    }
}
