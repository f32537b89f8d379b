/*
 * Mutable holder for a login number, a master-user flag and a mobile, all reassignable.
 */
package com.priberix.partner.framework.model

data class JumpMessageData(
    var loginNo: String,
    var masterUser: Boolean,
    var mobile: String
)
