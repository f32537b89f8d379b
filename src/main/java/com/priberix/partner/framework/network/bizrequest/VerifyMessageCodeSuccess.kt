/*
 * Success callback that ignores its result and runs the optional handler.
 */
package com.priberix.partner.framework.network.bizrequest

internal class VerifyMessageCodeSuccess(private val success: (() -> Unit)?) :
    (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        success?.invoke()
    }
}
