package com.priberix.gamap.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

class ExtMapBaidu {
    /**
     * 地图展示
     * zoom 缩放级别
     * traffic  值：on ，打开交通图
     * bounds 地图显示的地理范围
     */
    public static void openBaiduCenterMap(Context context, String lon, String lat, String zoom, boolean traffic, String leftBot_lat, String leftBot_lon, String rightTop_lat, String rightTop_lon) {
        // A registered listener replaces the toast entirely, so the caller decides what the user
        // sees when the app is missing. The same check repeats in every method here.
        if (!OpenExternalMapAppUtils.getMapApps(context).contains(OpenExternalMapAppUtils.paks[1])) {
            if (OpenExternalMapAppUtils.listener != null) {
                OpenExternalMapAppUtils.listener.onStatusChanged(OpenExternalMapAppUtils.STATUS_NOT_INSTALLED);
            } else {
                Toast.makeText(context, "请下载百度地图客户端", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // Coordinates and bounds are inserted as given, latitude first, without encoding, and
        // traffic becomes on or off. For example, lat 39.9, lon 116.4, zoom 15 and traffic true
        // give center=39.9,116.4&zoom=15&traffic=on, followed by the four bounds values.
        String url = "baidumap://map/show?center=" + lat + "," + lon + "&zoom=" + zoom + "&traffic=" + (traffic ? "on" : "off") + "&bounds=" + leftBot_lat + "," + leftBot_lon + "," + rightTop_lat + "," + rightTop_lon;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * 地图上的标记
     * title 标记名称
     * content 标记描述
     * */
    public static void openBaiduMarkerMap(Context context, String lon, String lat, String title, String content) {
        if (!OpenExternalMapAppUtils.getMapApps(context).contains(OpenExternalMapAppUtils.paks[1])) {
            if (OpenExternalMapAppUtils.listener != null) {
                OpenExternalMapAppUtils.listener.onStatusChanged(OpenExternalMapAppUtils.STATUS_NOT_INSTALLED);
            } else {
                Toast.makeText(context, "请下载百度地图客户端", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // Title and content are URL encoded, so characters such as & or # inside them stay in
        // their values.
        String url = "baidumap://map/marker?location=" + lat + "," + lon + "&title=" + Uri.encode(title) + "&content=" + Uri.encode(content) + "&traffic=on";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * type=1 导航到目的地，其他值 骑行导航
     * origin 出发点
     * destination 目的地
     * coord_type 坐标系
     **/
    public static void openBaiduNaviMap(Context context, String startLon, String startLat, String endLon, String endLat, int type) {
        if (!OpenExternalMapAppUtils.getMapApps(context).contains(OpenExternalMapAppUtils.paks[1])) {
            if (OpenExternalMapAppUtils.listener != null) {
                OpenExternalMapAppUtils.listener.onStatusChanged(OpenExternalMapAppUtils.STATUS_NOT_INSTALLED);
            } else {
                Toast.makeText(context, "请下载百度地图客户端", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Type 1 builds a navi URI holding only the destination, so the start coordinates are
        // ignored. Any other type builds a bikenavi URI with both origin and destination and a
        // fixed gcj02 coord_type. Both put latitude first.
        Intent intent = type != 1 ? new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/bikenavi?coord_type=gcj02&origin=" + startLat + "," + startLon + "&destination=" + endLat + "," + endLon)) : new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/navi?location=" + endLat + "," + endLon));
        context.startActivity(intent);
    }

    /**
     * 规划路线
     * mode 值为：transit、driving、walking,riding
     * mode=transit 表示公共交通
     * mode=driving 表示驾车
     * mode=walking 表示步行
     * mode=riding  表示骑行
     * <p>
     * 路线方案
     * sy=0：推荐路线
     **/
    public static void openBaiduiDrectionMap(Context context, String startLon, String startLat, String startName, String endLon, String endLat, String endName, int mode) {

        if (!OpenExternalMapAppUtils.getMapApps(context).contains(OpenExternalMapAppUtils.paks[1])) {
            if (OpenExternalMapAppUtils.listener != null) {
                OpenExternalMapAppUtils.listener.onStatusChanged(OpenExternalMapAppUtils.STATUS_NOT_INSTALLED);
            } else {
                Toast.makeText(context, "请下载百度地图客户端", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Names are URL encoded, yet decoded they sit next to the | and : separators, so a name
        // that contains them changes how the origin and destination are read.
        String url = "baidumap://map/direction?origin=name:" + Uri.encode(startName) + "|latlng:" + startLat + "," + startLon + "&destination=name:" + Uri.encode(endName) + "|latlng:" + endLat + "," + endLon;
        // Only 0, 1 and 2 have their own case. Riding (3) and any value outside the DIRECT_MODE
        // range fall to default, so mode 7 gives &mode=riding.
        switch (mode) {
            case IMap.DIRECT_MODE.transit:
                url = url + "&mode=transit";
                break;
            case IMap.DIRECT_MODE.driving:
                url = url + "&mode=driving";
                break;
            case IMap.DIRECT_MODE.walking:
                url = url + "&mode=walking";
                break;
            default:
                url = url + "&mode=riding";
                break;
        }
        // These three parameters are appended after mode, whichever mode was chosen.
        url = url + "&sy=0&index=0&target=0";

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }


}
