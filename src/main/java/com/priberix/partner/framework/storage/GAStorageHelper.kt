/*
 * Reads and writes the OAID string under one fixed key in the GAStorage singleton, passing a null
 * value straight to set.
 */
package com.priberix.partner.framework.storage

import com.priberix.gastorage.GAStorage

object GAStorageHelper {
    private const val KEY_OA_ID = "com.priberix.sss.base.oaid"

    fun getOAID(): String? {
        return GAStorage.getInstance().get(KEY_OA_ID)
    }

    fun setOAID(oaid: String?) {
        GAStorage.getInstance().set(KEY_OA_ID,oaid)
    }
}
