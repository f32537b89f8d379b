@file:JvmName("Dp2px")

package com.priberix.media.picker.util

fun getDp2px(dp: Int): Float = DensityUtil.dp2px(dp)
