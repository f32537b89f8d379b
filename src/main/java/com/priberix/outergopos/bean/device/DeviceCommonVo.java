/*
 * Bundles the device record, the skin record and a timestamp as one serializable unit; AppInfo
 * stores it as Gson JSON and reads only its device record.
 */
package com.priberix.outergopos.bean.device;

import java.io.Serializable;

/**
 * Description : 初始化Vo(包括店铺Vo、皮肤Vo、当前时间Vo)
 */
public class DeviceCommonVo  implements Serializable {
    private DeviceVo deviceVo;
    private SkinInfoVo skinInfoVo;
    /**
     * Boxed, so null when the source omits it.
     */
    private Long ts;

    public DeviceVo getDeviceVo() {
        return deviceVo;
    }

    public SkinInfoVo getSkinInfoVo() {
        return skinInfoVo;
    }

    public Long getTs() {
        return ts;
    }

    public void setDeviceVo(DeviceVo deviceVo) {
        this.deviceVo = deviceVo;
    }

    public void setSkinInfoVo(SkinInfoVo skinInfoVo) {
        this.skinInfoVo = skinInfoVo;
    }

    public void setTs(Long ts) {
        this.ts = ts;
    }
}
