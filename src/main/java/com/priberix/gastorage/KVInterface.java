/*
 * Abstracts a named, countable string key-value store that can list its keys and transfer to
 * another store.
 */
package com.priberix.gastorage;

public interface KVInterface {

    String getKVName();

    int getKVCount();

    String getFromKV(String key);

    String[] allKeys();

    void saveToKV(String key, String value);

    void removeFromKV(String key);

    void transferTo(KVInterface destination);
}
