package com.priberix.gamap.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

class ExtMapGaode {

    /**
     * 调起高德地图访问公交页面
     * city 城市
     * */
    public static void openGaodeBusMap(Context context, String sourceApplication, String busName, String city) {
        // This is the same install gate as in every method here, keyed on paks[0] rather than the
        // Baidu entry.
        if (!OpenExternalMapAppUtils.getMapApps(context).contains(OpenExternalMapAppUtils.paks[0])) {
            if (OpenExternalMapAppUtils.listener != null) {
                OpenExternalMapAppUtils.listener.onStatusChanged(OpenExternalMapAppUtils.STATUS_NOT_INSTALLED);
            } else {
                Toast.makeText(context, "请下载高德地图客户端", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // The three values are inserted without URL encoding, so each must already be in a form
        // that is valid inside a query string.
        String url = "androidamap://bus?sourceApplication=" + sourceApplication + "&busname=" + busName + "&city=" + city;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // setPackage restricts resolution to this package, so no other app registered for the
        // scheme is matched; the same line ends every method here.
        intent.setPackage("com.autonavi.minimap");
        context.startActivity(intent);
    }

    /**
     * lat 标记所在的纬度
     * lon 标记所在的经度
     * sourceApplication 第三方开发者应用名称
     * name 标记名称
     */
    public static void openGaodeMarkerMap(Context context, String lon, String lat, String sourceApplication, String name) {
        if (!OpenExternalMapAppUtils.getMapApps(context).contains(OpenExternalMapAppUtils.paks[0])) {
            if (OpenExternalMapAppUtils.listener != null) {
                OpenExternalMapAppUtils.listener.onStatusChanged(OpenExternalMapAppUtils.STATUS_NOT_INSTALLED);
            } else {
                Toast.makeText(context, "请下载高德地图客户端", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // dev=0 is passed with the coordinates exactly as given, and only the names are URL encoded.
        String url = "androidamap://viewMap?sourceApplication=" + Uri.encode(sourceApplication) + "&poiname=" + Uri.encode(name) + "&lat=" + lat + "&lon=" + lon + "&dev=0";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage("com.autonavi.minimap");
        context.startActivity(intent);
    }

    /**
     * 唤醒高德地图，并将地图定位于当前位置
     */
    public static void openGaodeMyLocationMap(Context context, String sourceApplication) {
        if (!OpenExternalMapAppUtils.getMapApps(context).contains(OpenExternalMapAppUtils.paks[0])) {
            if (OpenExternalMapAppUtils.listener != null) {
                OpenExternalMapAppUtils.listener.onStatusChanged(OpenExternalMapAppUtils.STATUS_NOT_INSTALLED);
            } else {
                Toast.makeText(context, "请下载高德地图客户端", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Only sourceApplication is passed, inserted without encoding as in the bus page URI.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("androidamap://myLocation?sourceApplication=" + sourceApplication));
        intent.setPackage("com.autonavi.minimap");
        context.startActivity(intent);
    }


    /**
     * 使用高德地图导航
     * type 1:导航 其他值:电动车骑行导航
     * sourceApplication 第三方开发者应用名称
     * poiname 终点名称
     * lat 终点纬度
     * lon 终点经度
     * dev 坐标系
     * style 方案
     */
    public static void openGaodeNaviMap(Context context, String sourceApplication, String poi_name, String lat, String lng, int type) {
        if (!OpenExternalMapAppUtils.getMapApps(context).contains(OpenExternalMapAppUtils.paks[0])) {
            if (OpenExternalMapAppUtils.listener != null) {
                OpenExternalMapAppUtils.listener.onStatusChanged(OpenExternalMapAppUtils.STATUS_NOT_INSTALLED);
            } else {
                Toast.makeText(context, "请下载高德地图客户端", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        Intent intent;
        if (type == 1) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("androidamap://navi?sourceApplication=" + sourceApplication + "&poiname=" + Uri.encode(poi_name) + "&lat=" + lat + "&lon=" + lng + "&dev=0&style=2"));
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("amapuri://openFeature?featureName=OnRideNavi&rideType=elebike&sourceApplication=" + sourceApplication + "&poiname=" + Uri.encode(poi_name) + "&lat=" + lat + "&lon=" + lng + "&dev=0&style=2"));
        }
        intent.setPackage("com.autonavi.minimap");
        context.startActivity(intent);
    }

    /**
     * 打开高德地图首页
     * sourceApplication 应用名称
     */
    public static void openGaodeRootmapMap(Context context, String sourceApplication) {
        if (!OpenExternalMapAppUtils.getMapApps(context).contains(OpenExternalMapAppUtils.paks[0])) {
            if (OpenExternalMapAppUtils.listener != null) {
                OpenExternalMapAppUtils.listener.onStatusChanged(OpenExternalMapAppUtils.STATUS_NOT_INSTALLED);
            } else {
                Toast.makeText(context, "请下载高德地图客户端", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // The home map needs only sourceApplication, inserted without encoding.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("androidamap://rootmap?sourceApplication=" + sourceApplication));
        intent.setPackage("com.autonavi.minimap");
        context.startActivity(intent);
    }

    /**
     * 规划路线
     * sid slat slon sname 出发地
     * did dlat dlon dname 目的地
     * dev 0
     * t driving=0| bus=1|walk=2|ride=3
     **/
    public static void openGaodeRouteMap(Context context, String startLon, String startLat, String startName, String endLon, String endLat, String endName, String sourceApplication, int type) {
        if (!OpenExternalMapAppUtils.getMapApps(context).contains(OpenExternalMapAppUtils.paks[0])) {
            if (OpenExternalMapAppUtils.listener != null) {
                OpenExternalMapAppUtils.listener.onStatusChanged(OpenExternalMapAppUtils.STATUS_NOT_INSTALLED);
            } else {
                Toast.makeText(context, "请下载高德地图客户端", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // sid and did are left empty, so start and end are given only by coordinates and names;
        // the names are URL encoded.
        String uriString = "amapuri://route/plan/?sourceApplication=" + sourceApplication + "&sid=&slat=" + startLat + "&slon=" + startLon + "&sname=" + Uri.encode(startName) +
                "&did=&dlat=" + endLat + "&dlon=" + endLon + "&dname=" + Uri.encode(endName) + "&dev=0";
        // DIRECT_MODE numbers differ from the t codes in this URI, so the switch translates them.
        // Transit 0 becomes t=1, driving 1 becomes t=0, walking 2 stays t=2, and riding 3 or any
        // other value becomes t=3. For example, type 1 yields &t=0.
        switch (type) {
            case IMap.DIRECT_MODE.transit:
                uriString = uriString + "&t=1";
                break;
            case IMap.DIRECT_MODE.driving:
                uriString = uriString + "&t=0";
                break;
            case IMap.DIRECT_MODE.walking:
                uriString = uriString + "&t=2";
                break;
            default:
                uriString = uriString + "&t=3";
                break;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
        intent.setPackage("com.autonavi.minimap");
        context.startActivity(intent);
    }

}
