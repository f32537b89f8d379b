/*
 * Reports the device's connectivity state: the network type as a short numeric code, a SIM
 * operator label, SIM presence, and whether Wi-Fi or mobile data is connected or switched on.
 * getNetWorkType and the connected/available checks go through getActiveNetworkInfo, which reads
 * the ConnectivityManager from the application context. getNetWorkType keeps its result in the
 * static sNetWorkType, so calls without refresh return the first non-empty result for the life of
 * the process. Lookups that fail fall back to a fixed default, and only the reflective mobile-data
 * check reports the exception.
 */
package com.priberix.gacommon.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.priberix.burycode.CollectionTryCatchInfo;

import java.lang.reflect.Method;

/**
 * 可以获取手机运营商信息和网络类型信息
 *
 */
public class NetworkUtils {
    /**
     * Codes returned by getNetWorkType; "99" covers a mobile subtype that is not in the switch
     * cases.
     */
    private static final String NETWORK_2G = "2";
    private static final String NETWORK_3G = "3";
    private static final String NETWORK_4G = "4";
    private static final String NETWORK_5G = "5";
    private static final String NETWORK_NONE = "0";
    private static final String NETWORK_UNKNOWN = "99";
    private static final String NETWORK_WIFI = "1";
    /**
     * Last result of getNetWorkType, shared by every caller; empty means nothing is cached yet,
     * which forces a fresh query even when refresh is false.
     */
    private static String sNetWorkType = "";

    public NetworkUtils() {
    }

    /**
     * 获取当前可用的网络
     * @param ctx
     * @return
     */
    public static NetworkInfo getActiveNetworkInfo(Context ctx) {
        // The service is resolved from the application context; a null manager gives null, which
        // callers treat the same as having no active network.
        ConnectivityManager connectivity = (ConnectivityManager) ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            return connectivity.getActiveNetworkInfo();
        }
        return null;
    }

    /**
     * 获取手机网络类型
     * 手机的网络类型，0:无网络,1:wifi,2:2G,3:3G,4:4G,5:5G,99:未知
     *
     * @param context application context
     * @return 网络类型编码
     */
    public static String getNetWorkType(Context context) {
        return getNetWorkType(context, false);
    }

    /**
     * 获取手机网络类型
     * 手机的网络类型，0:无网络,1:wifi,2:2G,3:3G,4:4G,5:5G,99:未知
     *
     * @param context  application context
     * @param refresh  false:如果已获取过，直接返回缓存数据；true:重新查询
     * @return 网络类型编码
     */
    public static String getNetWorkType(Context context, boolean refresh) {
        // The cached value is used unless refresh is true or nothing is cached yet; e.g. after
        // Wi-Fi returned "1", a later call without refresh still returns "1" even if the device
        // has since moved to mobile data.
        if (!StringUtils.isEmpty(sNetWorkType) && !refresh) {
            return sNetWorkType;
        }
        NetworkInfo info = getActiveNetworkInfo(context);

        if (info != null) {
            // A disconnected active network reports "0", as does a null NetworkInfo.
            if (!info.isConnected()) {
                sNetWorkType = NETWORK_NONE;
            } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                sNetWorkType = NETWORK_WIFI;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Subtypes are grouped into generations: e.g. NETWORK_TYPE_HSPAP gives "3",
                // NETWORK_TYPE_IWLAN is grouped with LTE as "4", and any subtype not listed,
                // including unknown, gives "99".
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_GSM:
                        sNetWorkType = NETWORK_2G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                        sNetWorkType = NETWORK_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case TelephonyManager.NETWORK_TYPE_IWLAN:
                        sNetWorkType = NETWORK_4G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_NR:
                        sNetWorkType = NETWORK_5G;
                        break;
                    default:
                        sNetWorkType = NETWORK_UNKNOWN;
                }
            }
        } else {
            sNetWorkType = NETWORK_NONE;
        }

        return sNetWorkType;
    }

    /**
     * 获取手机运营商名称
     * @param context
     * @return
     */
    public static String getSimOperatorName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            String simOperator = manager.getSimOperator();
            // The code from getSimOperator is compared against fixed lists to pick one of three
            // labels; an empty code, a code in none of the lists, or a null manager falls through
            // to "其他".
            if ("46001".equals(simOperator) || "46006".equals(simOperator) || "46009".equals(simOperator)) {
                return "中国联通";
            } else if ("46000".equals(simOperator) || "46002".equals(simOperator) || "46004".equals(simOperator) || "46007".equals(simOperator)) {
                return "中国移动";
            } else if ("46003".equals(simOperator) || "46005".equals(simOperator) || "46011".equals(simOperator)) {
                return "中国电信";
            }
        }
        return "其他";
    }

    /**
     * 是否有sim卡
     * @param ctx
     * @return
     */
    public static boolean hasSimCard(Context ctx){
        TelephonyManager manager = (TelephonyManager) ctx.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if(manager!=null){
            String simOperator = manager.getSimOperator();
            // Any operator code counts as a SIM, but StringUtils.isEmpty also rejects
            // whitespace-only values and the text null, so those read as no SIM.
            return !StringUtils.isEmpty(simOperator);
        }
        return false;
    }

    /**
     * 判断移动网络是否连接
     * @param ctx
     * @return
     */
    public static boolean isMobileConnected(Context ctx) {
        NetworkInfo networkInfo = getActiveNetworkInfo(ctx);
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Uses isAvailable, not the isConnected test that isNetworkAvailable uses, so the two
            // checks can disagree for the same network.
            return networkInfo.isAvailable();
        }
        return false;
    }

    /**
     * 判断移动数据是否已打开，获取失败时返回 true
     * @param ctx
     * @return
     */
    public static boolean isMobileEnabled(Context ctx) {
        try {
            ConnectivityManager ctl = (ConnectivityManager) ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // getMobileDataEnabled is reached by reflection on ConnectivityManager; any exception,
            // including a missing method or a null manager, is reported and the method falls back
            // to true.
            Method method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(ctl);
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 是否有可用网络
     *
     * @param ctx
     * @return
     */
    public static boolean isNetworkAvailable(Context ctx) {
        NetworkInfo networkInfo = getActiveNetworkInfo(ctx);
        // True only when an active network exists and is connected.
        return !(networkInfo == null || !networkInfo.isConnected());
    }

    /**
     * Wifi网络是否已连接
     * @param ctx
     * @return
     */
    public static boolean isWifiConnected(Context ctx) {
        NetworkInfo networkInfo = getActiveNetworkInfo(ctx);
        // The same isAvailable check as isMobileConnected, restricted to TYPE_WIFI.
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return networkInfo.isAvailable();
        }
        return false;
    }

    /**
     * Wifi网络是否已打开
     * @param ctx
     * @return
     */
    public static boolean isWifiEnabled(Context ctx) {
        WifiManager wifiManager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Reports whether the Wi-Fi radio is switched on, independent of any connection; a null
        // manager gives false.
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

}
