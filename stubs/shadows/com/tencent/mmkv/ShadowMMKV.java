/*
 * Unlike MMKV, which keeps each id in an mmap file under rootDir and encrypts it with cryptKey,
 * these stores are plain in-memory string maps that last only until reset runs, so nothing is
 * persisted or encrypted.
 */
package com.tencent.mmkv;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for MMKV's native store (libmmkv cannot load on the JVM): each mmap id keeps its
 * values in memory, in a map of the process. Registered in robolectric.properties.
 */
@Implements(MMKV.class)
public class ShadowMMKV {
    private static final List<String> IDS = new ArrayList<>();
    private static final List<Map<String, String>> STORES = new ArrayList<>();

    @RealObject
    private MMKV real;

    @Implementation
    protected static String doInitialize(String rootDir, String cacheDir, MMKV.LibLoader loader, MMKVLogLevel level) {
        ReflectionHelpers.setStaticField(MMKV.class, "rootDir", rootDir);
        return rootDir;
    }

    @Implementation
    protected static void setLogLevel(int level) {
    }

    /**
     * mode, cryptKey and rootPath are ignored here, unlike MMKV; the id alone picks the store.
     */
    @Implementation
    protected static long getMMKVWithID(String id, int mode, String cryptKey, String rootPath) {
        return handle(id);
    }

    @Implementation
    protected static long getDefaultMMKV(int mode, String cryptKey) {
        return handle("mmkv.default");
    }

    @Implementation
    protected static boolean checkProcessMode(long handle) {
        return true;
    }

    private static synchronized long handle(String id) {
        int index = IDS.indexOf(id);
        if (index < 0) {
            IDS.add(id);
            STORES.add(new LinkedHashMap<>());
            index = IDS.size() - 1;
        }
        return index + 1;
    }

    private static Map<String, String> store(long handle) {
        return STORES.get((int) handle - 1);
    }

    private long handle() {
        return ReflectionHelpers.getField(real, "nativeHandle");
    }

    @Implementation
    protected boolean encodeString(long handle, String key, String value) {
        if (value == null) {
            store(handle).remove(key);
        } else {
            store(handle).put(key, value);
        }
        return true;
    }

    @Implementation
    protected String decodeString(long handle, String key, String defaultValue) {
        String value = store(handle).get(key);
        return value == null ? defaultValue : value;
    }

    @Implementation
    protected boolean containsKey(long handle, String key) {
        return store(handle).containsKey(key);
    }

    @Implementation
    protected void removeValueForKey(long handle, String key) {
        store(handle).remove(key);
    }

    @Implementation
    protected long count(long handle) {
        return store(handle).size();
    }

    @Implementation
    protected String[] allKeys() {
        return store(handle()).keySet().toArray(new String[0]);
    }

    @Implementation
    protected void clearAll() {
        store(handle()).clear();
    }

    @Resetter
    public static synchronized void reset() {
        IDS.clear();
        STORES.clear();
    }
}
