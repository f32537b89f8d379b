package com.priberix.partner.framework.util.extensionkit

import android.content.Context
import android.view.Gravity
import com.priberix.partner.framework.view.DMToast

fun Context.toast(message: String) = toastCenter(message)

@JvmName("toastWith")
fun toast(context: Context, message: String) = context.toastCenter(message)

fun Context.toastCenter(message: String, state: DMToast.TState = DMToast.TState.NORMAL) =
    DMToast.ShortToast.show(this, message, Gravity.CENTER, state)

fun Context.toastTop(message: String) =
    DMToast.ShortToast.show(this, message, Gravity.TOP, DMToast.TState.NORMAL)

fun Context.toastBottom(message: String) =
    DMToast.ShortToast.show(this, message, Gravity.BOTTOM, DMToast.TState.NORMAL)
