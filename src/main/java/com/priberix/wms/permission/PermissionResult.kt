/*
 * Grant state and rationale flag for one permission, as built by PermissionFragment.
 */
package com.priberix.wms.permission

data class PermissionResult constructor(
    val permission: String,
    val granted: Boolean,
    val shouldRationale: Boolean
) {
    fun isDeniedAndNeverAsk(): Boolean {
        return !granted && !shouldRationale
    }
}
