@file:JvmName("ScreenSize")

package com.priberix.media.picker.util

import android.app.Activity

fun screenwidth(activity: Activity): Int = ScreenUtil.getScreenWidth(activity)

fun screenHeight(activity: Activity): Int = ScreenUtil.getScreenHeight(activity)
