/*
 * Extension properties on Float and Int that convert between dp and px by forwarding to
 * DensityUtil; Java sees them as static methods of DensityUtilKt.
 */
@file:JvmName("DensityUtilKt")

package com.priberix.media.picker.util

public val Float.dp2px: Float
    get() {
        return DensityUtil.dp2px(this)
    }

public val Int.dp2px: Float
    get() {
        return DensityUtil.dp2px(this)
    }


public val Float.px2dp: Float
    get() {
        return DensityUtil.px2dp(this)
    }

public val Int.px2dp: Float
    get() {
        return DensityUtil.px2dp(this)
    }
