/*
 * Callback contract for string key-value storage with a close hook.
 */
package com.priberix.gastorage;

public interface GAStorageCallback {

    String get(String key);

    boolean set(String key, String value);

    void remove(String key);

    void closeDb();
}
