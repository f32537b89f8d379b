/*
 * Wraps only whether a business subtype switch succeeded.
 */
package com.priberix.partner.framework.model

data class SwitchBizSubType(
        val switchSuccess: Boolean
)
