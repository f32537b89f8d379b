package com.priberix.outergopos.bean.device;

import java.io.Serializable;

/**
 * A pick-up time window of the device, from start to end ("HH:mm").
 */
public class FetchInfoVo implements Serializable {
    private String startTime;
    private String endTime;

    public FetchInfoVo(String startTime, String endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
