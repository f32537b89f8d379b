/*
 * Reads and writes two UUID strings in preferences through the inherited getValue and setKeyValue
 * helpers, under two fixed keys.
 */
package com.priberix.proxy.utils

class SharedUtils : SharedPrefsHelper() {
    companion object {
        private const val PRIBERIX_RANDOM_UUID_KEY = "priberix_os_random_uuid"
        private const val PRIBERIX_UUID_KEY = "old_version_uuid"

        var priberixRandomUUID: String?
            get() {
                // Every read goes to the preference store, and nothing is cached here; the getter
                // returns the empty default when the key has never been set.
                return getValue(PRIBERIX_RANDOM_UUID_KEY, "")
            }
            set(value) {
                setKeyValue(
                    PRIBERIX_RANDOM_UUID_KEY,
                    value
                )
            }

        var legacyUUID: String?
            get() {
                return getValue(PRIBERIX_UUID_KEY, "")
            }
            set(value) {
                setKeyValue(
                    PRIBERIX_UUID_KEY,
                    value
                )
            }
    }
}
