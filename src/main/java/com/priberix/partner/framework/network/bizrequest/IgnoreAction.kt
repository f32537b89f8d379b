/*
 * No-op action, passed where a button callback is required.
 */
package com.priberix.partner.framework.network.bizrequest

object IgnoreAction : () -> Unit {
    override fun invoke() {
    }
}
