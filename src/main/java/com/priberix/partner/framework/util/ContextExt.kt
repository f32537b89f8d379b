/*
 * Shows toasts from any thread. The resource overload resolves the string and delegates to the
 * text overload. The text overload launches on Dispatchers.Main.immediate, which runs at once when
 * already on the main thread and otherwise posts to it.
 */
package com.priberix.partner.framework.util

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Defaults to a short toast, while the text overload defaults to a long one.
 */
fun Context.showToast(@StringRes resId: Int, duration: Int = Toast.LENGTH_SHORT) {
    showToast(getString(resId),duration)
}

fun Context.showToast(text: CharSequence, duration: Int = Toast.LENGTH_LONG) {
    GlobalScope.launch(Dispatchers.Main.immediate) {
        Toast.makeText(this@showToast,text,duration).show()
    }
}
