/*
 * Stores four elapsed-realtime marks for the application's attach and create phases. It turns them
 * into a CounterInfo holding each phase's length and their sum, in ms.
 */
package com.priberix.burycode.timing.kit;

import android.os.SystemClock;

/**
 * Marks the start and end of the application's attachBaseContext and onCreate.
 */
class AppCounter {
    private long attachStart;
    private long attachEnd;
    private long createStart;
    private long createEnd;

    void attachStart() {
        attachStart = SystemClock.elapsedRealtime();
    }

    void attachEnd() {
        attachEnd = SystemClock.elapsedRealtime();
    }

    void start() {
        createStart = SystemClock.elapsedRealtime();
    }

    void end() {
        createEnd = SystemClock.elapsedRealtime();
    }

    /**
     * Each cost is its end mark minus its start mark, and a mark not yet taken counts as zero.
     * Before end() is called, the create cost is therefore negative.
     */
    CounterInfo getAppSetupInfo() {
        CounterInfo info = new CounterInfo();
        info.attachCost = attachEnd - attachStart;
        info.createCost = createEnd - createStart;
        info.totalCost = info.attachCost + info.createCost;
        return info;
    }
}
