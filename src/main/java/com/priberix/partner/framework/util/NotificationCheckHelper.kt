package com.priberix.partner.framework.util

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import com.priberix.partner.framework.R
import com.priberix.partner.framework.view.dialog.OSDialog

/**
 * 启动时检查通知权限，关闭时提示用户去系统设置打开
 */
object NotificationCheckHelper {

    fun checkNotification(activity: Activity) {
        if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            return
        }
        OSDialog.OSDBuilder().apply {
            setTitle(activity.getString(R.string.notification_closed_title))
            setContent(activity.getString(R.string.notification_closed_content))
            setShowLeft(true)
            setRightTitle(activity.getString(R.string.go_open))
            setRightCall {
                val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
                activity.startActivity(intent)
            }
        }.dialogBuild().show(activity)
    }
}
