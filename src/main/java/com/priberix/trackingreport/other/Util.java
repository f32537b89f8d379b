/*
 * Small helpers the tracking report shares: picking the report address by debug mode, optionally
 * gzip-compressing a payload into Base64 text, and checking connectivity. The only state is the
 * logEnable flag.
 */
package com.priberix.trackingreport.other;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * Helpers of the tracking report.
 */
public class Util {

    /** Whether the tracking libraries write their own log lines. */
    public static boolean logEnable = false;

    private static final String DEFAULT_URL = "https://logman.retail.example/collect/batch";
    private static final String DEFAULT_URL_DEBUG = "https://testlogman.retail.example/collect/batch";

    /**
     * True picks the test address, false the production one.
     */
    public static String getDefaultUrl(boolean debug) {
        return debug ? DEFAULT_URL_DEBUG : DEFAULT_URL;
    }

    /**
     * The text as it is, or gzip-compressed and Base64-encoded when gzip is asked for.
     */
    public static String compress(String text, boolean gzip) {
        // With gzip false or a null text, the input comes back unchanged.
        if (!gzip || text == null) {
            return text;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzipOut = new GZIPOutputStream(out);
            gzipOut.write(text.getBytes("UTF-8"));
            // close() finishes the gzip stream and writes its trailer; the bytes must be read only
            // after this, or the stream is incomplete.
            gzipOut.close();
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            // On an IOException the plain text is returned, so the result can be uncompressed even
            // when gzip was asked for.
            return text;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A missing active network counts as unavailable.
        return info != null && info.isConnected();
    }
}
