/*
 * Carries a millisecond duration and a jump flag; by default the duration is 60 * 1000 = 60000 ms
 * and the flag is false.
 */
package com.priberix.partner.framework.model

data class JumpCodeInfo(
    //表示时间的long型数据‌，单位毫秒‌‌。默认60秒
    var duration: Long = 60 * 1000L,
    var directTo: Boolean = false //是否跳转页面
)
