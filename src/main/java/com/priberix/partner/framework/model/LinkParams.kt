/*
 * Bundles a url with its shared LinkCommonParam, read-only once built.
 */
package com.priberix.partner.framework.model

data class LinkParams(
    val url: String,
    val commonParam: LinkCommonParam
)
