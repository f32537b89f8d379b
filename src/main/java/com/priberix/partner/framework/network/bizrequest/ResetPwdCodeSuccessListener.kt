/*
 * Discards the response and runs the optional success callback.
 */
package com.priberix.partner.framework.network.bizrequest

internal class ResetPwdCodeSuccessListener(private val success: (() -> Unit)?) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        success?.invoke()
    }

}
