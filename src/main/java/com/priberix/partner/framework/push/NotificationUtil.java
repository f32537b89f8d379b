/*
 * Builds and posts system notifications for push payloads. A static initializer registers two
 * high-importance channels on Android O and later when the class first loads, and every
 * notification goes to the push channel. showNotification takes the title and content from the raw
 * payload JSON and attaches a tap intent that opens MainActivity with that JSON.
 * getNotificationState reports as a string flag whether the user has notifications enabled.
 */
package com.priberix.partner.framework.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.partner.framework.MainActivity;
import com.priberix.partner.framework.R;
import com.priberix.partner.framework.SuperApplication;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 原生推送
 */
public class NotificationUtil {
    private static final String CHANNEL_PUSH = "消息中心";
    private static final String CHANNEL_PUSH_ID = "CHANNEL_PUSH_ID";
    private static final String CHANNEL_MESSAGE = "其他通知";
    private static final String CHANNEL_MESSAGE_ID = "CHANNEL_MESSAGE_ID";
    private static final int CHANNEL_NOTIFY_ID = 0x101;
    static {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Both channels get high importance, but only the push channel gets the lock-screen,
            // Do Not Disturb, sound and light settings below; the message channel otherwise keeps
            // the platform defaults.
            NotificationChannel pushChannel = new NotificationChannel(CHANNEL_PUSH_ID, CHANNEL_PUSH, NotificationManager.IMPORTANCE_HIGH);
            NotificationChannel msgChannel = new NotificationChannel(CHANNEL_MESSAGE_ID, CHANNEL_MESSAGE, NotificationManager.IMPORTANCE_HIGH);
            pushChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            pushChannel.canShowBadge();
            pushChannel.setBypassDnd(true);
            // 通道描述
            pushChannel.setDescription(CHANNEL_PUSH);
            // 不设置声音 单独 跟额外的推送处理一起进行
            pushChannel.setSound(null, null);
            // 不设置灯光 单独 和额外的推送处理一起进行
            pushChannel.enableLights(false);
            pushChannel.setLightColor(Color.BLUE);
            // Runs once per process at class load; if the application context is null at that
            // moment, this block registers no channel.
            Context context = SuperApplication.getContext();
            if(context != null) {
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                List<NotificationChannel> channels = Arrays.asList(
                        pushChannel,
                        msgChannel
                );
                mNotificationManager.createNotificationChannels(channels);
            }
        }
    }

    /**
     * Returns "1" when notifications are enabled for the app, "0" when disabled, and "2" when the
     * API level is below 19 or the check throws.
     */
    public static String getNotificationState(Context context){
        String state = "2";
        if(Build.VERSION.SDK_INT >= 19) {
            try {
                return NotificationManagerCompat.from(context).areNotificationsEnabled() ? "1" : "0";
            } catch (Exception e) {
                CollectionTryCatchInfo.collectCatchException(e);
                e.printStackTrace();
            }
        }
        return state;
    }


    /**
     * Per-process counter starting at 1000; each posted notification takes the next id, so a new
     * one is added alongside earlier ones rather than replacing them.
     */
    private static int NOTIFY_ID = 1000;
    public static void showNotification(String dataJson, boolean vibrate, boolean sound) {
        // On invalid JSON both stay empty and a notification with blank text is still posted; a
        // missing title falls back to the default string, and a missing content to an empty
        // string.
        String title = "", body = "";
        try{
            JSONObject jsonObject = new JSONObject(dataJson);
            title = jsonObject.optString("title", "示例应用");
            body = jsonObject.optString("content");
        }catch (JSONException e){
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        Context context = SuperApplication.getContext();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_PUSH_ID);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }
        // Before O, the notification's own priority decides how it is shown; from O on, the
        // channel's importance applies instead.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setPriority(Notification.PRIORITY_HIGH);
        }
        builder.setSmallIcon(R.drawable.wm_icon);
        builder.setAutoCancel(true);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.wm_icon));
        builder.setContentTitle(title);
        builder.setSubText(body);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            builder.setShowWhen(true);
        }
        builder.setWhen(System.currentTimeMillis());
        builder.setTicker(title);
        builder.setContentText(body);

        // With SINGLE_TOP, a MainActivity already at the top of the stack receives the intent
        // through onNewIntent instead of a new instance being created.
        Intent intent = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(PushMsg.TAG_EXTRAS, dataJson);
        // The request code is the payload's hash, so different payloads get separate
        // PendingIntents; an identical payload reuses one, and FLAG_UPDATE_CURRENT refreshes its
        // extras.
        builder.setContentIntent(PendingIntent.getActivity(context, dataJson.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        Notification notification = builder.build();
        NotificationManagerCompat.from(context).notify(NOTIFY_ID, notification);
        NOTIFY_ID ++;

    }
}
