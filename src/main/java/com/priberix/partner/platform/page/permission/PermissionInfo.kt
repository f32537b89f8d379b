/*
 * Holds one permission row; stateStr renders select as HTML: blue settings link when false, gray
 * granted label when true.
 */
package com.priberix.partner.platform.page.permission

class PermissionInfo(val pName: String, val pDesc: String, var select: Boolean) {
    val stateStr: String
        get() = if (!this.select) {
            "<font color='#0F62FE' size='18'>去设置</font>"
        } else {
            "<font color='#b5b5b5' size='18'>已允许</font>"
        }

}
