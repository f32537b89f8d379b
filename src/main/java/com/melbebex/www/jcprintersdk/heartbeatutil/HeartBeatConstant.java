/*
 * Holds one process-wide switch, created lazily on the first getInstance call, which the heartbeat
 * loop reads before each beat; it starts as true.
 */
package com.melbebex.www.jcprintersdk.heartbeatutil;

public class HeartBeatConstant {
   private volatile boolean isBeat = true;//是否判断心跳

    private static HeartBeatConstant INSTANCE = null;

    public static HeartBeatConstant getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new HeartBeatConstant();
        }
        return INSTANCE;
    }

    public void setBeat(boolean beat) {
        isBeat = beat;
    }

    public boolean isBeat() {
        return isBeat;
    }
}
