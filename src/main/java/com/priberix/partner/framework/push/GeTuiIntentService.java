/*
 * Receives callbacks from the push SDK's intent service and routes two of them to DMPushManager. A
 * new client id goes to handleReceiveClientId, and each pass-through message's payload, decoded to
 * text, goes to handleReceiveMsg. Every pass-through message is acknowledged back to the SDK with
 * its task and message ids before its payload is handled. The remaining callbacks only write logs.
 */
package com.priberix.partner.framework.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.priberix.gacommon.log.GALog;
import com.priberix.partner.framework.SuperApplication;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

//用于接收透传消息、cid、应用在线状态等。
public class GeTuiIntentService extends GTIntentService {

    /**
     * APP通用的日志
     */
    public static GALog log = new GALog(SuperApplication.class);

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        log.debug("onReceiveServicePid() called with: context = [" + context + "], pid = [" + pid + "]");
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e(TAG, "onReceiveClientId -> " + "clientid = " + clientid);
        DMPushManager.handleReceiveClientId(clientid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        Log.e(TAG, "onReceiveMessageData() called with: context = [" + context + "], msg = [" + msg + "]");
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        // The payload is the pass-through body; when it is null, that is logged and the message
        // goes no further.
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        // 第三方回执调用接口
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        log.debug("call sendFeedbackMessage = " + (result ? "success" : "failed"));

        log.debug("onReceiveMessageData -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = " + pkg
                + "\ncid = " + cid);

        if (payload == null) {
            Log.e(TAG, "receiver payload = null");
        } else {
            // Decodes with the platform default charset; empty text is not passed on, so
            // handleReceiveMsg only receives non-empty strings.
            String data = new String(payload);
            Log.e(TAG, "payload = " + data);
            log.debug("receiver payload = " + data);
            if(!TextUtils.isEmpty(data)) {
                DMPushManager.handleReceiveMsg(data);
            }
        }

        log.debug("----------------------------------------------------------------------------------------------");
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        log.debug("onReceiveOnlineState() called with: context = [" + context + "], online = [" + online + "]");
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        log.debug("onReceiveCommandResult() called with: context = [" + context + "], cmdMessage = [" + cmdMessage + "]");
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        // SDK notification callbacks are only logged; a tap on one of the app's own notifications
        // opens MainActivity through the PendingIntent built in NotificationUtil.
        log.debug("onNotificationMessageArrived() called with: context = [" + context + "], msg = [" + msg + "]");
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        log.debug("onNotificationMessageClicked() called with: context = [" + context + "], msg = [" + msg + "]");
    }
}
