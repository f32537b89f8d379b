/*
 * Process-wide singleton that forwards the application's attachBaseContext and onCreate start and
 * end hooks to one AppCounter, and keeps a running flag. onAppCreateEnd also reads the setup info
 * and discards it. stop clears the main Looper's message logging only if start was called first.
 */
package com.priberix.burycode.timing.kit;

import android.os.Looper;

public class TimeCounterManager {
    private static final String TAG = "TimeCounterManager";

    private AppCounter mAppCounter = new AppCounter();
    private boolean mIsRunning;

    public static TimeCounterManager get() {
        return Holder.INSTANCE;
    }

    /**
     * Holder idiom: the instance is created on the first get(), and class initialization makes
     * that creation thread-safe.
     */
    private static class Holder {
        private static TimeCounterManager INSTANCE = new TimeCounterManager();
    }

    public void onAppAttachBaseContextStart() {
        mAppCounter.attachStart();
    }

    public void onAppAttachBaseContextEnd() {
        mAppCounter.attachEnd();
    }

    public void onAppCreateStart() {
        mAppCounter.start();
    }

    public void onAppCreateEnd() {
        mAppCounter.end();
        getAppSetupInfo();
    }

    public void start() {
        if (mIsRunning) {
            return;
        }
        mIsRunning = true;
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    public void stop() {
        if (!mIsRunning) {
            return;
        }
        // Removes any message logger installed on the main Looper.
        Looper.getMainLooper().setMessageLogging(null);
        mIsRunning = false;
    }

    public CounterInfo getAppSetupInfo() {
        return mAppCounter.getAppSetupInfo();
    }

}
