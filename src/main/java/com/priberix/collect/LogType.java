package com.priberix.collect;

/**
 * Kinds of records the log collects, each written with its code.
 */
public enum LogType {
    NetGet(1001),
    NetPost(1002),
    AppNetLoadDuration(1003),
    AppNetBizExcetion(1004);

    private final int code;

    LogType(int code) {
        this.code = code;
    }

    /**
     * Returns the fixed code, not the ordinal, so reordering the constants doesn't change what is
     * written.
     */
    public int getInt() {
        return code;
    }
}
