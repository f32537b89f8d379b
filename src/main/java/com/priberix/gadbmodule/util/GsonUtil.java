package com.priberix.gadbmodule.util;

import com.google.gson.Gson;

/**
 * The one Gson the database module turns values and rules into JSON with; released with the
 * databases.
 */
public class GsonUtil {

    private static Gson gson;

    public static synchronized Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * The next getGson builds a new instance, while callers that still hold the old one keep using
     * it.
     */
    public static synchronized void releaseGson() {
        gson = null;
    }
}
