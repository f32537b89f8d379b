/*
 * Forwards every KVInterface call unchanged to one wrapped store, so callers can hold the proxy
 * while the backing store is picked at construction.
 */
package com.priberix.gastorage;

/**
 * 静态代理操作类
 */
public class KVProxy implements KVInterface {

    /**
     * Receives each delegated call, and is set only in the constructor.
     */
    private KVInterface kvInterface;

    /**
     * No null check here, so a null store fails on first use.
     */
    public KVProxy(KVInterface kvInterface) {
        this.kvInterface = kvInterface;
    }

    @Override
    public String getKVName() {
        return kvInterface.getKVName();
    }

    @Override
    public int getKVCount() {
        return kvInterface.getKVCount();
    }

    @Override
    public String getFromKV(String key) {
        return kvInterface.getFromKV(key);
    }

    @Override
    public String[] allKeys() {
        return kvInterface.allKeys();
    }

    @Override
    public void saveToKV(String key, String value) {
        kvInterface.saveToKV(key, value);
    }

    @Override
    public void removeFromKV(String key) {
        kvInterface.removeFromKV(key);
    }

    @Override
    public void transferTo(KVInterface destination) {
        // The wrapped store, not this proxy, performs the transfer.
        kvInterface.transferTo(destination);
    }
}
