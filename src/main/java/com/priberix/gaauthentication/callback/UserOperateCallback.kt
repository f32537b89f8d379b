package com.priberix.gaauthentication.callback

/**
 * Result of asking the user to authorise an app: granted when it already was, success when the
 * user agreed now, refused when the user said no.
 */
interface UserOperateCallback : AuthCallback<Any?> {
    /**
     * In both granted and refused, s is the appId that was asked about.
     */
    fun granted(s: String)
    fun refused(s: String)
}
