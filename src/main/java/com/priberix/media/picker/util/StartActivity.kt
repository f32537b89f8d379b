package com.priberix.media.picker.util

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * 从任意 Context 打开选择页面：Activity 带 requestCode 时用 startActivityForResult，其他 Context 另起任务栈
 */
internal fun Context.startPickActivity(intent: Intent, requestCode: Int = -1) {
    if (this is Activity) {
        if (requestCode >= 0) startActivityForResult(intent, requestCode) else startActivity(intent)
    } else {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }
}
