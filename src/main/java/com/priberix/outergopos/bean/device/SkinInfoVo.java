/*
 * Serializable description of one skin: its tone, a download address, an md5 string, and the start
 * and end of the period it applies to. It has no logic beyond getters and setters.
 */
package com.priberix.outergopos.bean.device;

import java.io.Serializable;

/**
 * Description : 皮肤Vo
 */
public class SkinInfoVo implements Serializable {
    /**
     * 皮肤色调
     */
    private String skinTone;
    /**
     * 皮肤下载地址
     */
    private String skinUrl;
    /**
     * 皮肤MD5
     */
    private String md5;
    /**
     * 皮肤生效开始时间
     */
    private long beginTime;
    /**
     * 皮肤生效结束时间
     */
    private long endTime;

    /**
     * Primitive long, so an absent start time reads as 0; endTime behaves the same way.
     */
    public long getBeginTime() {
        return beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Returned as stored; nothing here computes or checks it.
     */
    public String getMd5() {
        return md5;
    }

    public String getSkinTone() {
        return skinTone;
    }

    public String getSkinUrl() {
        return skinUrl;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setSkinTone(String skinTone) {
        this.skinTone = skinTone;
    }

    public void setSkinUrl(String skinUrl) {
        this.skinUrl = skinUrl;
    }
}
