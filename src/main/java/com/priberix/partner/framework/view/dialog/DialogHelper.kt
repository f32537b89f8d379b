/*
 * Asks for confirmation from a coroutine. It suspends until the user taps confirm (true) or cancel
 * (false), and returns false at once when there is no main activity to show the dialog on.
 */
package com.priberix.partner.framework.view.dialog

import com.priberix.partner.framework.MainActivity
import com.priberix.partner.framework.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

/**
 * 挂起式确认弹窗：用户点确定返回 true，点取消返回 false；没有界面时返回 false
 */
object DialogHelper {

    /**
     * Runs on the main thread because the dialog is built and shown there; the caller resumes on
     * its own context afterwards.
     */
    suspend fun showAlert(name: String? = null, content: String? = null): Boolean = withContext(Dispatchers.Main) {
        val activity = MainActivity.getMainActivity() ?: return@withContext false
        suspendCancellableCoroutine { cont ->
            OSDialog.OSDBuilder().apply {
                setTitle(name ?: activity.getString(R.string.tips))
                setContent(content)
                setShowLeft(true)
                // The isActive checks stop a resume after cancellation or a second resume from a
                // repeated tap.
                setLeftCall { if (cont.isActive) cont.resume(false) }
                setRightCall { if (cont.isActive) cont.resume(true) }
            }.dialogBuild().show(activity)
        }
    }
}
