/*
 * Computes the straight-line distance in metres between two GALatLng points, plus a text form of
 * it. calculateLineDistance places both points on a unit sphere, measures the chord between them,
 * turns it into an arc and scales it to metres. calculateDistance passes that float to the
 * inherited float overload to produce the text.
 */
package com.priberix.gamap.utils;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.gamap.bean.GALatLng;

public class CommonUtils extends com.priberix.location.utils.CommonUtils {

    // degrees to radians
    private static double DIS_MAGIC = 0.01745329251994329;

    /**
     * 返回定位距离文案
     */
    public static String calculateDistance(GALatLng source, GALatLng dest) {
        return calculateDistance(calculateLineDistance(source, dest));
    }

    /**
     * 根据经纬度返回与另外一个点的实际距离,单位米
     */
    public static float calculateLineDistance(GALatLng source, GALatLng dest) {
        // Null input is reported through collectCatchException and yields 0, the same result as
        // two identical points.
        if (source == null || dest == null) {
            try {
                throw new Exception("非法坐标值");
            } catch (Exception e) {
                CollectionTryCatchInfo.collectCatchException(e);
                e.printStackTrace();
                return 0f;
            }
        }

        // Latitude and longitude are read as plain degrees.
        double distance = 0;
        try {
            double slon = source.longitude;
            double slat = source.latitude;
            double dlon = dest.longitude;
            double dlat = dest.latitude;

            slon = slon * DIS_MAGIC;
            slat = slat * DIS_MAGIC;
            dlon = dlon * DIS_MAGIC;
            dlat = dlat * DIS_MAGIC;
            double[] s_ = new double[3];
            double[] d_ = new double[3];
            // Each point becomes the unit vector (cos lat·cos lon, cos lat·sin lon, sin lat).
            s_[0] = Math.cos(slat) * Math.cos(slon);
            s_[1] = Math.cos(slat) * Math.sin(slon);
            s_[2] = Math.sin(slat);
            d_[0] = Math.cos(dlat) * Math.cos(dlon);
            d_[1] = Math.cos(dlat) * Math.sin(dlon);
            d_[2] = Math.sin(dlat);
            double num = (s_[0] - d_[0]) * (s_[0] - d_[0]) + (s_[1] - d_[1]) * (s_[1] - d_[1]) + (s_[2] - d_[2]) * (s_[2] - d_[2]);
            // sqrt(num) is the chord, and half of it is the sine of half the central angle.
            // Identical points give num 0 and distance 0; opposite points give num 4 and asin(1),
            // a quarter turn.
            distance = Math.asin(Math.sqrt(num) / 2);
        } catch (Throwable e) {
            e.printStackTrace();
            return 0;
        }
        // half the central angle times the earth's diameter
        distance = distance * 1.27420015798544E07;
        return (float) distance;
    }
}
