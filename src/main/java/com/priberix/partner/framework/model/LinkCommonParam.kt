/*
 * Immutable value pairing resCode and channel, compared by content as a data class.
 */
package com.priberix.partner.framework.model

data class LinkCommonParam(
    val resCode: String,
    val channel: String
)
