/*
 * Keeps the charts request, signal params, lighthouse api and update event in static fields for
 * the update service to read, and sets a repeating alarm that starts the given service class. The
 * interval comes from the stored "UpdateRollTimeKey" value in seconds. A missing, unparsable or
 * non-positive value still stores the params but sets no alarm. Stopping cancels the alarm through
 * an equal PendingIntent and then stops the service.
 */
package com.priberix.gawatchtower.update;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.priberix.gastorage.GAStorage;
import com.priberix.gawatchtower.model.TowerChartsRequestParams;
import com.priberix.gawatchtower.model.TowerPostRequestParams;

/**
 * Polls the lighthouse: an alarm starts the update service every "UpdateRollTimeKey" seconds,
 * which runs the charts download with the parameters kept here.
 */
public class UpdatePollUtil {

    /**
     * Read by UpdateService on each alarm. These stay null until startPollingService runs, and the
     * service skips the download while chartsParams is null.
     */
    static TowerChartsRequestParams chartsParams;
    static TowerPostRequestParams postParams;
    static String towerHostApi;
    static GAUpdateEvent updateEvent;

    public static void startPollingService(Context context, Class<?> cls, TowerChartsRequestParams charts,
                                           TowerPostRequestParams post, String api, GAUpdateEvent event) {
        // The fields are set before the interval check, so a later start of the service finds them
        // even when no alarm is set.
        chartsParams = charts;
        postParams = post;
        towerHostApi = api;
        updateEvent = event;
        long seconds = 0;
        String time = GAStorage.getInstance().get("UpdateRollTimeKey");
        if (!TextUtils.isEmpty(time)) {
            try {
                seconds = Long.parseLong(time);
            } catch (NumberFormatException ignore) {
            }
        }
        // For example, "300" gives a 300000 ms interval, while "abc" or "0" leaves seconds at 0
        // and returns here.
        if (seconds <= 0) {
            return;
        }
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long interval = seconds * 1000;
        // ELAPSED_REALTIME does not wake the device. The first fire comes one interval from now.
        manager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval, interval,
                pendingIntent(context, cls));
    }

    public static void stopPollingService(Context context, Class<?> cls) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The cancel matches because pendingIntent rebuilds an Intent for the same class with
        // request code 0.
        manager.cancel(pendingIntent(context, cls));
        context.stopService(new Intent(context, cls));
    }

    private static PendingIntent pendingIntent(Context context, Class<?> cls) {
        return PendingIntent.getService(context, 0, new Intent(context, cls),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
