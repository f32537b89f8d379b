/*
 * Handles incoming push events: it stores the client id and forwards it to JavaScript, and for
 * each payload it forwards a parsed map to JavaScript, queues vibration and sound alerts and may
 * post a system notification. Push settings live in GAStorage as a JSON string of flags. initPush
 * seeds those flags, and handleReceiveMsg reads them. initPush must run first, because it starts a
 * background HandlerThread whose Handler is kept in the shared static tHandler. That Handler plays
 * each kind of alert at most once per configured interval, and until its looper is ready, tHandler
 * is null and alert requests are dropped.
 */
package com.priberix.partner.framework.push;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.Vibrator;
import android.text.TextUtils;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.gacommon.log.GALog;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.garouter.navigator.PageHolder;
import com.priberix.gastorage.GAStorage;
import com.priberix.partner.framework.Config;
import com.priberix.partner.framework.SuperApplication;
import com.priberix.partner.framework.page.rn.GlobalMessageUtils;
import com.priberix.partner.framework.util.RNMapUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DMPushManager {
    public static final String TAG = "DMPushManager";

    /**
     * APP通用的日志
     */
    public static GALog log = new GALog(SuperApplication.class);

    /**
     * GAStorage key under which handleReceiveClientId saves the push client id.
     */
    public static final String PUSH_CLIENT_ID = "ge_tui_client_id";
    /**
     * Event name for the JavaScript message that carries the client id under the key "clientId".
     */
    public static final String PUSH_CLIENT_ID_MESSAGE = "getTuiInitSucc";
    public static final String PUSH_CLIENT_ID_CLICK_MESSAGE = "galleon.anchor.push.client.click.message";

    /**
     * 消息推送消息
     */
    public static final String PUSH_NORMAL_MESSAGE = "getGetuiMsg";

    /**
     * 待办消息状态消息推送
     */
    public static final String PUSH_TASK_UN_DO_REFRESH = "taskMsgRefresh";
    public static final String PUSH_UNREAD_KEY = "unread";
    public static final String PUSH_UNTASK_KEY = "untask";
    public static final String PUSH_UNAPPROVE_KEY = "unApprove";

    /**
     * GAStorage key of the settings JSON; for each of the three state fields below, only the
     * string "1" counts as on.
     */
    public static final String PUSH_SETTING_MESSAGE = "com.priberix.sss.setting.message";
    public static final String PUSH_SETTING_NOTIFICATION_STATE = "notificationState";
    public static final String PUSH_SETTING_VIBRATION_STATE = "vibrationState";
    public static final String PUSH_SETTING_SOUND_STATE = "soundState";

    /**
     * 推送消息时的最小间隔
     */
    public static final String PUSH_SETTING_NOTIFY_SPLIT = "com.priberix.sss.setting.messageTime";

    /**
     * What-codes for the alert Handler; sound keeps its own throttle time, and any other code uses
     * the vibration time.
     */
    private static final int vibrationMessage = 0;
    private static final int soundMessage = 1;

    /**
     * Assigned on the alert thread in onLooperPrepared, so it is null before initPush and for a
     * moment after it; every caller checks for null and skips the alert.
     */
    private static Handler tHandler;
    /**
     * Default minimum gap between two alerts of one kind, in milliseconds (60000 is one minute);
     * used when no interval is stored or the stored one fails to parse.
     */
    public static final int NOTIFY_SPLIT_CONST = 1000 * 60;
    /**
     * Guards initPush so the alert thread is started only once; nothing here resets it.
     */
    private static boolean init = false;

    /**
     * 打开过pc端首页时，移动端消息、报警任务消息不发系统通知
     */
    public static boolean canNotify(WritableMap data) {
        if(!data.hasKey("extras")){ //无扩展字段无法判断消息具体类型，直接发通知
            return true;
        }
        try{
            if(data.getType("extras") != ReadableType.Map){ //扩展字段格式异常，直接发通知
                return true;
            }
            ReadableMap readableMap = data.getMap("extras");
            if(!readableMap.hasKey("osModuleType")){ //无业务类型，直接发通知
                return true;
            }
            // osModuleType may arrive as a number or as a numeric string: getDouble throws on a
            // string, and the fallback parses it, so "2" becomes 2.0. A value that is neither ends
            // in the outer catch, and the notification is shown.
            double type = 0;
            try{
                type = readableMap.getDouble("osModuleType");
            }catch (Exception e){
                String str = readableMap.getString("osModuleType");
                type = Double.parseDouble(str);
            }
            if(type==1d || type==2d){ //移动端消息,报警任务消息
                // Only types 1 and 2 are ever suppressed, and only while hasPcHome finds its page.
                if(hasPcHome()) {
                    return false;
                }
            }
        }catch (Exception e){
            // Any failure while reading extras falls through to returning true, so an error never
            // hides a notification.
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 判断是否打开过pc端的原生自主工作台
     * @return true: 页面栈中存在该页面
     */
    private static boolean hasPcHome(){
        GANavigator navigator = GANavigator.getInstance();
        if (null == navigator){
            return false;
        }
        // Any entry in the stack counts as a match, not just the top page; null holders and empty
        // URLs are skipped.
        ArrayList<PageHolder> mPageHolderArray = navigator.getPageStack();
        for (int i = 0 ; i < mPageHolderArray.size() ; i++){
            PageHolder holder = mPageHolderArray.get(i);
            if (null == holder){
                continue;
            }
            String url = holder.pageUrl;
            if (!TextUtils.isEmpty(url) && url.startsWith(Config.PC_NATIVE_HOME)){ // 说明进入过该页面
                return true;
            }
        }
        return false;
    }

    /**
     * Called from the intent service's client-id callback; the id is stored before the JavaScript
     * event is sent.
     */
    static void handleReceiveClientId(String clientId){
        // 存储clientId
        GAStorage.getInstance().set(PUSH_CLIENT_ID, clientId);
        // 抛出事件给JS
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("clientId", clientId);
        GlobalMessageUtils.globalSendMessage(null, writableMap, PUSH_CLIENT_ID_MESSAGE);
    }

    /**
     * 处理消息推送
     * @param dateJson 服务器下发的原始json字符串
     */
    public static void handleReceiveMsg(String dateJson) {
        // Gson maps the payload to a Map with JSON numbers as Double; an empty string yields null,
        // and malformed JSON throws JsonSyntaxException to the caller because this parse sits
        // outside the try.
        Gson gson = new Gson();
        Map<String, Object> map = gson.fromJson(dateJson, new TypeToken<Map<String, Object>>(){}.getType());
        if(map == null){
            return;
        }
        String curSettingJson = GAStorage.getInstance().get(PUSH_SETTING_MESSAGE);
        // Without stored settings the whole message is ignored, including the JavaScript event;
        // initPush writes defaults when none exist.
        if(!TextUtils.isEmpty(curSettingJson)) {
            try {
                JSONObject curSettingObj = new JSONObject(curSettingJson);
                String curNotificationState = curSettingObj.optString(PUSH_SETTING_NOTIFICATION_STATE);

                WritableMap writableMap = RNMapUtils.switchMapToWriteable(map);
                // JavaScript sees the stored notification state only while the app is in the
                // foreground and "0" otherwise; the vibration and sound checks below still use the
                // stored value, so alerts can play in the background.
                if (SuperApplication.getInstance().isAppForeground()) {
                    writableMap.putString(PUSH_SETTING_NOTIFICATION_STATE, curNotificationState);
                } else {
                    writableMap.putString(PUSH_SETTING_NOTIFICATION_STATE, "0");
                }
                // 始终都要发消息至js
                GlobalMessageUtils.globalSendMessage(null, writableMap, PUSH_NORMAL_MESSAGE);
                // 根据设置 判断是否需要震动提醒
                if (TextUtils.equals(curNotificationState, "1") && TextUtils.equals(curSettingObj.optString(PUSH_SETTING_VIBRATION_STATE), "1")) {
                    // Both flags must be "1"; the request is only queued, and the alert thread may
                    // still drop it if the last vibration was within the interval.
                    if(tHandler != null) {
                        tHandler.sendEmptyMessage(vibrationMessage);
                    }
                }
                // 根据设置 判断是否需要声音提醒
                if (TextUtils.equals(curNotificationState, "1") && TextUtils.equals(curSettingObj.optString(PUSH_SETTING_SOUND_STATE), "1")) {
                    if(tHandler != null) {
                        tHandler.sendEmptyMessage(soundMessage);
                    }
                }
                // 显示系统通知
                if (canNotify(writableMap)) {
                    NotificationUtil.showNotification(dateJson, false, false);
                }

            } catch (Throwable e) {
                // An error anywhere in this block, such as a malformed settings JSON, stops the
                // remaining steps; if it happens before the JavaScript send, no event, alert or
                // notification follows.
                CollectionTryCatchInfo.collectCatchException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化推送，并启动处理声音和震动提示的线程
     */
    public static void initPush() {
        // The SDK is initialized on every call; the settings defaults and the alert thread are
        // created only when absent.
        Context context = SuperApplication.getContext();
        PushManager.getInstance().initialize(context);
        // 先获取当前设置 如果没有设置则进行初始化操作
        String curSettingJson = GAStorage.getInstance().get(PUSH_SETTING_MESSAGE);
        if(TextUtils.isEmpty(curSettingJson)) {
            // All three flags default to "1", so a fresh install has notification, vibration and
            // sound on.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(PUSH_SETTING_NOTIFICATION_STATE, "1");
                jsonObject.put(PUSH_SETTING_VIBRATION_STATE, "1");
                jsonObject.put(PUSH_SETTING_SOUND_STATE, "1");
            } catch (JSONException e) {
                CollectionTryCatchInfo.collectCatchException(e);
                e.printStackTrace();
            }
            GAStorage.getInstance().set(PUSH_SETTING_MESSAGE, jsonObject.toString());
        }

        if(!init) {
            // Background-priority thread; nothing in this class quits its looper.
            HandlerThread thread = new HandlerThread("notificationTread", Process.THREAD_PRIORITY_BACKGROUND) {
                // Times of the last played vibration and sound alerts. Only the alert thread touches them.
                private long lastTime = 0;
                private long lastSoundTime = 0;

                @Override
                protected void onLooperPrepared() {
                    super.onLooperPrepared();
                    Looper looper = getLooper();
                    if (looper != null) {
                        tHandler = new Handler(looper, new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                // The interval is re-read from storage for each message, so a
                                // changed setting applies to the next alert; a value that is not a
                                // whole number falls back to NOTIFY_SPLIT_CONST.
                                String pushSplitTimeStr = GAStorage.getInstance().get(PUSH_SETTING_NOTIFY_SPLIT);
                                long notifyTime = NOTIFY_SPLIT_CONST;
                                if(!TextUtils.isEmpty(pushSplitTimeStr)) {
                                    try {
                                        notifyTime = Long.parseLong(pushSplitTimeStr);
                                    }catch (NumberFormatException e){
                                        CollectionTryCatchInfo.collectCatchException(e);
                                    }
                                }

                                long curTime = System.currentTimeMillis();
                                long prevTime = msg.what == soundMessage ? lastSoundTime : lastTime;
                                // The comparison is strictly greater: with the default 60000, a
                                // last vibration at 1000 ms and a new one at 61000 ms gives a gap
                                // of 60000, which is not above 60000, so the new one is dropped.
                                // Both times start at 0, so with any ordinary interval the first
                                // alert of each kind passes.
                                if(curTime - prevTime > notifyTime) {
                                    switch (msg.what) {
                                        case vibrationMessage: {
                                            // 震动
                                            Vibrator vibrator = (Vibrator) SuperApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
                                            if (vibrator != null && vibrator.hasVibrator()) {
                                                // Vibrates once for 200 ms.
                                                vibrator.vibrate(200);
                                            }
                                        }
                                        break;
                                        case soundMessage: {
                                            // 声音
                                            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                            // Plays the device's default notification tone; if
                                            // getRingtone returns null, nothing plays, but the
                                            // time below is still moved, just as it is when there
                                            // is no vibrator.
                                            Ringtone r = RingtoneManager.getRingtone(SuperApplication.getInstance(), notificationSound);
                                            if (r != null) {
                                                r.play();
                                            }
                                        }
                                        break;
                                    }
                                    // Each alert kind keeps its own time, moved only when it plays,
                                    // so the gap is measured from the last played alert of that kind.
                                    if (msg.what == soundMessage) {
                                        lastSoundTime = curTime;
                                    } else {
                                        lastTime = curTime;
                                    }
                                }
                                // Returning false also lets Handler.handleMessage run, which does
                                // nothing for a plain Handler.
                                return false;
                            }
                        });

                    }
                }
            };
            thread.start();
        }
        init = true;
    }

    /**
     * 声音提醒
     */
    public static void sound() {
        // Manual sound request; it obeys the same per-kind interval as pushed alerts and is
        // ignored until the alert thread is ready.
        if (tHandler != null) {
            tHandler.sendEmptyMessage(soundMessage);
        }
    }

    /**
     * 震动提醒
     */
    public static void vibration() {
        // Same as sound(), but it uses the vibration timer.
        if(tHandler != null) {
            tHandler.sendEmptyMessage(vibrationMessage);
        }
    }

}
