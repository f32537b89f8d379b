package com.priberix.gastorage;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Map;

/**
 * The app's key-value store. Values are kept as strings in the MMKV store behind KVProxy; objects
 * are kept as their JSON. init(Context) opens the store once per process.
 */
public class GAStorage implements GAStorageCallback {

    private static final GAStorage INSTANCE = new GAStorage();
    private final Gson gson = new Gson();
    private KVInterface kv;

    public static GAStorage getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        // Only the first call opens the store; later calls are ignored. The application context is
        // kept so no activity is held.
        if (kv == null) {
            kv = new KVProxy(new MMKVImpl(context.getApplicationContext()));
        }
    }

    private KVInterface kv() {
        // Every read and write goes through here, so any use before init fails at once.
        if (kv == null) {
            throw new IllegalStateException("GAStorage.init(context) has not been called");
        }
        return kv;
    }

    /**
     * The value stored under key. A key that is not stored itself, such as "user.userInfo.venderId",
     * reads the path after its longest stored prefix ("user") inside that prefix's JSON; "" when
     * there is none. A key ending in "." that is not stored itself reads a JSON object of every
     * stored key starting with it ("" when there is none).
     */
    @Override
    public String get(String key) {
        String value = kv().getFromKV(key);
        // An empty stored value counts as missing, so the listing and path lookups both apply to
        // it.
        if (TextUtils.isEmpty(value) && key.endsWith(".")) {
            return allUnder(key);
        }
        // Dots are tried right to left, so the longest stored prefix wins: "a.b.c" tries "a.b",
        // then "a". A dot at index 0 is never a prefix.
        for (int dot = key.lastIndexOf('.'); TextUtils.isEmpty(value) && dot > 0; dot = key.lastIndexOf('.', dot - 1)) {
            String json = kv().getFromKV(key.substring(0, dot));
            if (!TextUtils.isEmpty(json)) {
                return jsonPath(json, key.substring(dot + 1));
            }
        }
        return value;
    }

    private static String jsonPath(String json, String path) {
        try {
            JsonElement e = JsonParser.parseString(json);
            for (String name : path.split("\\.")) {
                // A missing name or a non-object on the way ends in "" rather than an exception.
                e = e != null && e.isJsonObject() ? e.getAsJsonObject().get(name) : null;
            }
            // Strings come back without JSON quotes; objects and arrays as JSON text.
            return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        } catch (RuntimeException e) {
            return "";
        }
    }

    private String allUnder(String prefix) {
        JsonObject all = new JsonObject();
        String[] keys = kv().allKeys();
        // A null key list is treated as no keys.
        for (String key : keys == null ? new String[0] : keys) {
            if (key.startsWith(prefix)) {
                String value = kv().getFromKV(key);
                JsonElement e;
                try {
                    e = JsonParser.parseString(value);
                } catch (RuntimeException notJson) {
                    // A value that fails to parse as JSON is added as a plain string.
                    e = new JsonPrimitive(value);
                }
                all.add(key, e);
            }
        }
        return all.size() == 0 ? "" : all.toString();
    }

    /** The value stored under key read back as cls, or null when there is none or it does not parse. */
    public <T> T get(String key, Class<T> cls) {
        String json = get(key);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, cls);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public boolean set(String key, String value) {
        // A null value deletes the key, so null is never stored.
        if (value == null) {
            remove(key);
        } else {
            kv().saveToKV(key, value);
        }
        return true;
    }

    public boolean set(String key, Object value) {
        // Strings are stored as they are, not JSON-quoted, so get returns them unchanged.
        return set(key, value == null || value instanceof String ? (String) value : gson.toJson(value));
    }

    @Override
    public void remove(String key) {
        kv().removeFromKV(key);
    }

    /** Applies a JSON object of key to value: each value is stored (a string as it is), a null removes the key. */
    public void actionJson(String json) {
        // Throws before any change when the text is not a JSON object.
        JsonObject object = JsonParser.parseString(json).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            JsonElement value = entry.getValue();
            if (value == null || value.isJsonNull()) {
                remove(entry.getKey());
            } else {
                set(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        }
    }

    @Override
    public void closeDb() {
    }
}
