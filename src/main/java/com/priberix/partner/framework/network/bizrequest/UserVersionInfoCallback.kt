/*
 * Adapts a nullable list result into a non-null mutable list for the callback, passing an empty
 * list when the result is null.
 */
package com.priberix.partner.framework.network.bizrequest

import com.priberix.partner.framework.model.UserVersionData

class UserVersionInfoCallback(private val callback: (List<UserVersionData>) -> Unit) :
    (List<UserVersionData>?) -> Unit {
    override fun invoke(userVersionInfoList: List<UserVersionData>?) {
        if (userVersionInfoList == null) {
            callback(mutableListOf())
        } else {
            callback(userVersionInfoList.toMutableList())
        }
    }
}
