package com.priberix.trackingreport;

import android.content.Context;

import com.priberix.trackingreport.network.RequestManager;
import com.priberix.trackingreport.other.Util;

import java.util.HashMap;

/**
 * Entry of the tracking report: tracking records are queued in the local store and sent in
 * batches by the APM reporter, once onceReportMaxCount records are waiting or the oldest waited
 * onceReportMaxIntervalTime ms; after errrorMaxCount network/server failures in a row it stops
 * sending until a later success.
 */
public class BuryPointManager {
    public static final String TAG = "BuryPointManager";

    /**
     * These settings are static, so a change applies to every user of the reporter.
     */
    public static int onceReportMaxCount = 20;
    /**
     * 20 * 1000 ms is 20 seconds.
     */
    public static long onceReportMaxIntervalTime = 20 * 1000;
    public static int errrorMaxCount = 3;
    public static boolean debug = false;
    public static HashMap<String, String> header = new HashMap<>();

    private static final BuryPointManager instance = new BuryPointManager();

    private final BuryPointApmManager apmReporter = new BuryPointApmManager();
    private Context context;
    private String reportUrl;

    private BuryPointManager() {
    }

    public static BuryPointManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Only the application context is kept, not the caller's activity.
        this.context = context.getApplicationContext();
        RequestManager.getInstance().init(this.context);
        // A URL set before init through configReportUrl is applied here. Without one, reportUrl is
        // null.
        apmReporter.init(this.context, reportUrl);
    }

    public void openDebugMode(boolean debug) {
        BuryPointManager.debug = debug;
        // Also switches the logging in Util.
        Util.logEnable = debug;
    }

    public void configReportOnceMaxCount(int count) {
        onceReportMaxCount = count;
    }

    public void configReportOnceMaxMillisecond(long millisecond) {
        onceReportMaxIntervalTime = millisecond;
    }

    /**
     * A new report URL takes effect at once when the reporter is already set up.
     */
    public void configReportUrl(String url) {
        // Stored even before init, so the URL can be configured before or after it.
        reportUrl = url;
        if (context != null) {
            apmReporter.init(context, url);
        }
    }

    public void configCustomReqHeader(HashMap<String, String> customHeader) {
        if (customHeader != null) {
            // Headers only accumulate: a later map adds or overwrites keys but never removes them.
            // A null map is ignored.
            header.putAll(customHeader);
        }
    }

    public BuryPointApmManager getApmReporter() {
        return apmReporter;
    }

    public void saveTrackJSONToCache(String jsonStr) {
        apmReporter.saveTrackJSONToCache(jsonStr);
    }
}
