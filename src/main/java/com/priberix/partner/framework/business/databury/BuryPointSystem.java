/*
 * Collects device, app, location and network details into public string fields, all gathered once
 * when the object is constructed. Field initializers run before the constructor body, so
 * app_version, first_session_time and session_count are read first. Reading first_session_time
 * also saves the current time when no time is stored yet.
 */
package com.priberix.partner.framework.business.databury;

import android.content.Context;
import android.util.Log;

import com.priberix.partner.framework.push.NotificationUtil;
import com.priberix.partner.framework.storage.GAStorageHelper;
import com.priberix.partner.framework.util.AndroidUtil;
import com.priberix.partner.framework.util.LocUtil;
import com.priberix.gacommon.util.NetworkUtils;

public class BuryPointSystem {
    public String imei;
    public String oaid;
    public String android_id;
    public String mac;
    public String user_agent;
    public String dev_platform;
    public String dev_type;
    public String dev_platform_version;
    public String dev_manufacturer;
    public String app_version = AndroidUtil.getAppVersionName();
    public String lat;
    public String lng;
    public String first_session_time = BuryPointUtil.getFirstSessionTime();
    public String session_count = String.valueOf(BuryPointUtil.getSessionCount());

    public String channel_id;

    public String screen_height;
    public String screen_width;
    public String dev_carrier;
    public String dev_network_type;

    public String app_notification_state;


    /**
     * Protected, so instances are created from this package or from a subclass; each field is
     * filled either from a helper given the passed context or from a fixed value.
     */
    protected BuryPointSystem(Context context) {
        imei = AndroidUtil.getUUID(context);
        oaid = GAStorageHelper.INSTANCE.getOAID();
        android_id = AndroidUtil.getAndroidID(context);
        mac = AndroidUtil.getMacAddress();
        user_agent = AndroidUtil.getUserAgent();
        dev_type = AndroidUtil.getOSType(context);
        dev_platform = "Android";
        dev_platform_version = AndroidUtil.getOSVersion();
        dev_manufacturer = AndroidUtil.getManufacturer();
        // A zero reading becomes an empty string: lat 31.2 gives "31.2", but 0 gives "", so an
        // exact zero coordinate is sent empty.
        lat = LocUtil.getInstance().getLat() != 0 ? (LocUtil.getInstance().getLat() + "") : "";
        lng = LocUtil.getInstance().getLng() != 0 ? (LocUtil.getInstance().getLng() + "") : "";
        // channel_id and dev_platform are fixed strings and are not read from the device.
        channel_id = "publish";
        screen_height = String.valueOf(AndroidUtil.getScreenHeight(context));
        screen_width = String.valueOf(AndroidUtil.getScreenWidth(context));
        dev_carrier = AndroidUtil.getSimOperatorName(context);
        dev_network_type = NetworkUtils.getNetWorkType(context);
        app_notification_state = NotificationUtil.getNotificationState(context);

        Log.d("system", "BuryPointSystem");
    }
}
