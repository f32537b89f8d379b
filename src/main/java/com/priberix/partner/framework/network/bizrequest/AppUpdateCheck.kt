/*
 * A no-argument callback object that logs, then asks VersionManager to check the app version with
 * the argument 3.
 */
package com.priberix.partner.framework.network.bizrequest

import com.priberix.partner.framework.manager.VersionManager
import com.priberix.partner.framework.util.DMLog

internal object AppUpdateCheck : () -> Unit {
    override fun invoke() {
        DMLog.d("checkAppUpdate")
        VersionManager.checkAPPVersion(3)
    }
}
