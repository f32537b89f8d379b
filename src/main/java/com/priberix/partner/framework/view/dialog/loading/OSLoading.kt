package com.priberix.partner.framework.view.dialog.loading

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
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

        (fragmentManager.findFragmentByTag(OSLoadingFragment.TAG_DM_DIALOG) as? DialogFragment)?.dismissAllowingStateLoss()

    }
}
