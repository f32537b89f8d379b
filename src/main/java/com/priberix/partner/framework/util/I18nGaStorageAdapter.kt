/*
 * Adapts the GAStorage singleton to IStorageAdapter, forwarding get and set unchanged, so i18n
 * values share the store used through GAStorageHelper.
 */
package com.priberix.partner.framework.util

import com.priberix.gastorage.GAStorage
import com.priberix.i18n.IStorageAdapter

class I18nGaStorageAdapter : IStorageAdapter {
    override operator fun get(key: String?): String {
        return GAStorage.getInstance()[key]
    }

    override operator fun set(key: String?, value: String?) {
        GAStorage.getInstance().set(key, value)
    }
}
