/*
 * Forwards page, activity lifecycle and custom event statistics to Umeng's MobclickAgent.
 * initialization configures the SDK through UMConfigure and stores the device OAID once Umeng
 * supplies it.
 */
package com.priberix.partner.framework.util;

import android.app.Activity;
import android.content.Context;

import com.priberix.partner.framework.storage.GAStorageHelper;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;

/**
 * @description 调用三方统计服务接口的 API 类
 */

public class ThrdStatisticsAPI {

    /**
     * Pair each onPageStart with an onPageEnd that uses the same tag, so Umeng can time the page.
     */
    public static void onPageStart(Context ctx, String tag) {
        MobclickAgent.onPageStart(tag);
    }

    public static void onPageEnd(Context ctx, String tag) {
        MobclickAgent.onPageEnd(tag);
    }

    public static void onPause(Activity ctx) {
        MobclickAgent.onPause(ctx);
    }

    public static void onResume(Activity ctx) {
        MobclickAgent.onResume(ctx);
    }

    /*
     * 事件统计
     */
    public static void onEvent(Context context, String event) {
        MobclickAgent.onEvent(context, event);
    }

    public static void onEvent(Context context, String eventId, HashMap<String, String> map,
        int value) {
        // value is recorded as the event's numeric value, alongside the map's attributes.
        MobclickAgent.onEventValue(context, eventId, map, value);
    }

    public static void onEvent(Context context, String pageStatsTag, String pageStatsTagValue,
        HashMap<String, String> map) {
        MobclickAgent.onEvent(context, pageStatsTag, map);
    }

    public static String getChannelId(Context context) {
        return AnalyticsConfig.getChannel(context);
    }

    public static void initialization(Context context) {
        UMConfigure.init(context, "YOUR_UMENG_APP_KEY", "app_publish", UMConfigure.DEVICE_TYPE_PHONE, null);
        // The OAID arrives later through this callback and is then saved into GAStorageHelper.
        UMConfigure.getOaid(context, s -> GAStorageHelper.INSTANCE.setOAID(s));
    }

    public static void stopSafely(Context context) {
        // Umeng's hook for saving pending data before the process is killed. It is given the
        // application context.
        MobclickAgent.onKillProcess(context.getApplicationContext());
    }
}
