/*
 * Returns true exactly when APMBizConfig.enable is false, so interception follows the inverse of
 * that switch.
 */
package com.priberix.sdk.holmes.biz

class TrackerInterceptor {
    companion object {
        fun intercept(): Boolean = !APMBizConfig.enable
    }
}
