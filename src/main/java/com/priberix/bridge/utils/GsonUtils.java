package com.priberix.bridge.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The Gson the bridge writes its answers with (nulls kept, so a null result reaches the page).
 */
public class GsonUtils {
    public static final Gson g = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
}
