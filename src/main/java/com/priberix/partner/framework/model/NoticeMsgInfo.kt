/*
 * Notice with only actionUrl and reserve required, since title and content default empty.
 */
package com.priberix.partner.framework.model

data class NoticeMsgInfo (
    val title: String = "",//消息标题
    val content: String = "",//消息内容
    val actionUrl: String,//跳转链接
    val reserve: String
)
