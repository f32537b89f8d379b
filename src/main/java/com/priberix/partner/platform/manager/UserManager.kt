/*
 * Holds one lazily created UserManager, built under synchronized initialization on first access.
 */
package com.priberix.partner.platform.manager

class UserManager private constructor() {
    companion object {
        val instance: UserManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { UserManager() }
    }

    fun logout() {

    }
}
