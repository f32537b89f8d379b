/*
 * Reference-counted map: each put adds one count and replaces the value, each take subtracts one
 * and removes the entry at zero; both lock the instance.
 */
package com.priberix.partner.framework.rn.bluetooth

import androidx.collection.ArrayMap

import java.util.concurrent.atomic.AtomicInteger

/**
 * 引用计数Map
 */
class CounterMap<K, V> {
    private val map = ArrayMap<K, V>()
    private val countMap = ArrayMap<K, AtomicInteger>()

    /**
     * 存值，会增加一次引用计数
     */
    @Synchronized
    fun put(key: K, value: V) {
        val count = countMap[key] ?: AtomicInteger(0).also { countMap[key] = it }
        count.incrementAndGet()
        map[key] = value
    }

    /**
     * 取值，会减少一次引用计数，若到零，将会从容器中移除
     */
    @Synchronized
    fun take(key: K): V? = map[key].also {
        // Example: put twice, then take twice, and the second take removes the key; an unknown key
        // gets a throwaway counter and returns null.
        val count = countMap.getOrDefault(key, AtomicInteger(0))
        val cur = count.decrementAndGet()
        if (cur <= 0) {
            countMap.remove(key)
            map.remove(key)
        }
    }
}
