/*
 * Banner entry where url defaults empty, while type and localRes must be given.
 */
package com.priberix.partner.framework.model

data class NoticeMsgInfoBanner(
    val type: Int,
    val url: String = "",
    val localRes: Int
)
