package com.priberix.partner.framework.view.dialog.loading

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.partner.framework.Main


/**
 * Shows nothing when Main has no instance; the cast below throws if its context is not a
 * FragmentActivity.
 */
fun showLoading(cancelable: Boolean = true) {
    val main = Main.getInstance()

    if (main != null) {
        val bundle = Bundle().apply {
            putBoolean(OSLoadingFragment.TAG_DM_DIALOG_CANCEL_ABLE, cancelable)
        }

        val dmDialog = OSLoadingFragment(bundle)

        val activity = (main.context as FragmentActivity)
        dmDialog.showAllowingStateLoss(activity)
    }


}

/**
 * Looks only for the default tag, so dialogs shown under another tag stay open.
 */
fun closeLoading() {
    val main = Main.getInstance()
    val context = main?.context

    if (main != null && context is FragmentActivity) {
        val fragmentManager = context.supportFragmentManager
        // A show still pending is run first so that it is found below. Off the main thread, or
        // once the host is gone, that is not possible and only the dismiss is tried.
        try {
            fragmentManager.executePendingTransactions()
        } catch (e: IllegalStateException) {
            CollectionTryCatchInfo.collectCatchException(e)
        }

        (fragmentManager.findFragmentByTag(OSLoadingFragment.TAG_DM_DIALOG) as? DialogFragment)?.dismissAllowingStateLoss()

    }
}
