/*
 * Carries one share request between activities as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order, because Parcel reads are positional:
 * a field read out of step shifts every later one. A new field must go at the same position in
 * both.
 */
package com.priberix.share.bean;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What to share and where: platform id (1 WeChat friends, 10 Moments, 11 mini program, 2 QQ,
 * 3 Weibo, 12 Lark), texts, link, image and the mini-program fields. Passed to the host
 * activities as the "shareInfo" extra; the callback activity is not parcelled.
 */
public class ShareInfo implements Parcelable {
    public int platform;
    public String title;
    public String info;
    public String url;
    public String imgUrl;
    /**
     * Each boolean travels as one byte, 1 for true and 0 for false, and the reader takes any
     * nonzero byte as true.
     */
    public boolean onlyShareTxt;
    public boolean onlyShareImage;
    public String mpId;
    public String mpPath;
    public int mpType;
    public String mpHDImage;
    /**
     * Left out of writeToParcel, so a ShareInfo rebuilt from a Parcel has it null; only the object
     * in this process keeps it.
     */
    public transient Activity callBackActivity;

    public ShareInfo() {
    }

    protected ShareInfo(Parcel in) {
        platform = in.readInt();
        title = in.readString();
        info = in.readString();
        url = in.readString();
        imgUrl = in.readString();
        onlyShareTxt = in.readByte() != 0;
        onlyShareImage = in.readByte() != 0;
        mpId = in.readString();
        mpPath = in.readString();
        mpType = in.readInt();
        mpHDImage = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(platform);
        dest.writeString(title);
        dest.writeString(info);
        dest.writeString(url);
        dest.writeString(imgUrl);
        dest.writeByte((byte) (onlyShareTxt ? 1 : 0));
        dest.writeByte((byte) (onlyShareImage ? 1 : 0));
        dest.writeString(mpId);
        dest.writeString(mpPath);
        dest.writeInt(mpType);
        dest.writeString(mpHDImage);
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Android finds CREATOR by name to rebuild a ShareInfo from a Parcel; newArray only allocates
     * the array.
     */
    public static final Creator<ShareInfo> CREATOR = new Creator<ShareInfo>() {
        @Override
        public ShareInfo createFromParcel(Parcel in) {
            return new ShareInfo(in);
        }

        @Override
        public ShareInfo[] newArray(int size) {
            return new ShareInfo[size];
        }
    };
}
