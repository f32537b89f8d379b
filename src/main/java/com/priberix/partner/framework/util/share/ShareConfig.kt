/*
 * Holds the app IDs that OSShare registers with GAShare.
 */
package com.priberix.partner.framework.util.share

object ShareConfig {
    const val FS_APP_ID = "null"
    const val WX_APP_ID = "YOUR_WX_APP_ID"
}
