/*
 * Callback fired when a settings screen opened for a result returns.
 */
package com.priberix.wms.permission

interface AppSettingListener {
    fun onAppSettingResult()
}
