@file:JvmName("TimerDebounceQueueKt")

package com.priberix.partner.framework.util.unReadInfo

/**
 * 未读数量防抖间隙
 * **/
internal const val DelayTime: Long = 1000 * 10
