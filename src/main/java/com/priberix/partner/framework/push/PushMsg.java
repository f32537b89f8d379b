/*
 * Parcelable holder for a push message's id, title, action URL and content, plus the key names
 * used for payload fields and for the intent extra. createFromParcel reads the fields in the same
 * order writeToParcel writes them, the int first and then three strings. Changing one order
 * without the other misreads every field after the change.
 */
package com.priberix.partner.framework.push;

import android.os.Parcel;
import android.os.Parcelable;

public class PushMsg implements Parcelable {
    /**
     * Intent extra key under which NotificationUtil stores the raw payload JSON.
     */
    public static final String TAG_EXTRAS = "PushMsg";

    public static final String TAG_EXTRAS_TITLE = "title";
    public static final String TAG_EXTRAS_ACTION_URL = "actionUrl";
    public static final String TAG_EXTRAS_CONTENT = "content";

    public static final String TAG_EXTRAS_EXTRAS = "extras";
    // 透传推送消息唯一id
    public static final String TAG_EXTRAS_EXTRAS_MESSAGE_ID = "messageId";
    public static final String TAG_EXTRAS_EXTRAS_MSG_ID = "msgId";
    public static final String TAG_EXTRAS_EXTRAS_NOIFICAION_STAE = "notificationState";
    public static final String TAG_EXTRAS_EXTRAS_OS_MODULE_TYPE = "osModuleType";
    public static final String TAG_EXTRAS_EXTRAS_TYPE = "type";

    /**
     * Stays 1 for objects built with the no-arg constructor; the parcel constructor overwrites it.
     */
    public int pushId = 1;
    public String title;
    public String actionUrl;
    public String content;

    public static final Creator<PushMsg> CREATOR = new Creator<PushMsg>() {
        @Override
        public PushMsg createFromParcel(Parcel in) {
            return new PushMsg(in);
        }

        @Override
        public PushMsg[] newArray(int size) {
            return new PushMsg[size];
        }
    };

    public PushMsg() {

    }

    protected PushMsg(Parcel in) {
        pushId = in.readInt();
        title = in.readString();
        actionUrl = in.readString();
        content = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pushId);
        dest.writeString(title);
        dest.writeString(actionUrl);
        dest.writeString(content);
    }
}
