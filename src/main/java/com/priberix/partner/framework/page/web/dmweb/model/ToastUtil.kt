/*
 * Shows toasts through one shared Toast instance that is created on the first call and reused
 * after that. Each call replaces the shown text and duration instead of stacking new toasts.
 */
package com.priberix.partner.framework.page.web.dmweb.model

import android.content.Context
import android.widget.Toast

/**
 *
 * toast 工具类
 */

object ToastUtil {

    var toast: Toast? = null

   @JvmStatic
    fun showAlertToast(context: Context, msg: String, type: Int) {
        if (toast == null) {
            toast = Toast.makeText(context, msg, type)
        }
        // Duration and text are set again on every call, because the cached toast keeps the values
        // from when it was created.
        toast?.duration = type
        toast?.setText(msg)
        toast?.show()
    }

    @JvmStatic
    fun showSuccessToast(context: Context, msg: String, type: Int) {
        if (toast == null) {
            toast = Toast.makeText(context, msg, type)
        }
        toast?.duration = type
        toast?.setText(msg)
        toast?.show()
    }

}
