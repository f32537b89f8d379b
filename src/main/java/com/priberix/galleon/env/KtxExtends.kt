/*
 * Context extension that shows a toast, short by default.
 */
package com.priberix.galleon.env

import android.content.Context
import android.widget.Toast

fun Context.showToast(msg: CharSequence, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, msg, duration).show()
}
