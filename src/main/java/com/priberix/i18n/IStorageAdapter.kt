package com.priberix.i18n

/**
 * Where the chosen language is kept between starts.
 */
interface IStorageAdapter {
    /**
     * Returns null when nothing is saved. The manager then falls back to the build-time or default
     * language.
     */
    operator fun get(key: String?): String?
    operator fun set(key: String?, value: String?)
}
