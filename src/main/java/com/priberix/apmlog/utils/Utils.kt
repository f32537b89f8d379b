package com.priberix.apmlog.utils

import android.content.Context
import android.widget.Toast

object Utils {

    /** Height of the status bar in px, 0 when the system names none. */
    fun getStatusHeight(context: Context): Int {
        // The id is looked up by name in the framework resources. Id 0 means no such resource, so
        // the height is 0.
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    fun showNotify(context: Context, msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
