/*
 * Activity extensions that return real and regular screen height and width, each forwarding to the
 * matching ScreenUtil method.
 */
@file:JvmName("ScreenUtilKt")

package com.priberix.media.picker.util

import android.app.Activity

fun Activity.realScreenHeight(): Int {
    return ScreenUtil.getRealScreenHeight(this)
}

fun Activity.realScreenWidth(): Int {
    return ScreenUtil.getRealScreenWidth(this)
}

fun Activity.screenHeight(): Int {
    return ScreenUtil.getScreenHeight(this)
}

fun Activity.screenwidth(): Int {
    return ScreenUtil.getScreenWidth(this)
}
