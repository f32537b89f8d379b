/*
 * Lazily builds one default Gson on the first call and returns that instance on later calls.
 */
package com.priberix.partner.framework.util

import com.google.gson.Gson

object GsonUtil {

    private var gson: Gson? = null

    @JvmStatic
    fun gson(): Gson {
        if (gson == null) {
            gson = Gson()
        }
        return gson!!
    }
}
