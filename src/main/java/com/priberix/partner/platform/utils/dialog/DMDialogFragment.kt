/*
 * Shows an AlertDialog built from the arguments bundle, which init stores so createDefaultDialog
 * can read it in onCreateDialog. The three lambdas run on positive click, negative click and
 * cancel. The no-argument constructor supplies an empty bundle and no-op listeners, so a recreated
 * instance has no callbacks.
 */
package com.priberix.partner.platform.utils.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * @description: 通用弹窗
 */
class DMDialogFragment(
    arguments: Bundle, val positiveButtonListener: (DialogInterface) -> Unit,
    val negativeButtonListener: (DialogInterface) -> Unit, val dismissListener: (DialogInterface) -> Unit
) :
    DialogFragment() {
    companion object {
        const val TAG_DM_DIALOG = "DM_DIALOG_TAG"

        /**
         * Title and button entries are read with getInt and passed as string resource ids, the
         * message is read as text, and cancel is read as a boolean.
         */
        const val ARG_TITLE = "title"
        const val ARG_MESSAGE = "message"
        const val ARG_CANCEL = "cancel"
        const val ARG_BUTTON_POSITIVE = "button_positive"
        const val ARG_BUTTON_NEUTRAL = "button_neutral"
        const val ARG_BUTTON_NEGATIVE = "button_negative"
    }

    init {
        this.arguments = arguments
    }

    constructor() : this(Bundle(), {}, {}, {})

    private fun createDefaultDialog(): Dialog {
        val builder = AlertDialog.Builder(context)
        arguments?.let {
            builder.setTitle(it.getInt(ARG_TITLE))
            if (it.containsKey(ARG_MESSAGE)) {
                builder.setMessage(it.getString(ARG_MESSAGE, ""))
            }
            if (it.containsKey(ARG_BUTTON_POSITIVE)) {
                builder.setPositiveButton(it.getInt(ARG_BUTTON_POSITIVE)) { dialog, _ ->
                    positiveButtonListener.invoke(dialog)
                }
            }
            // The flag goes to the builder and also to the fragment's isCancelable, because
            // DialogFragment applies its own flag to the dialog it shows.
            if (it.containsKey(ARG_CANCEL)) {
                builder.setCancelable(it.getBoolean(ARG_CANCEL))
                isCancelable = it.getBoolean(ARG_CANCEL)
            }
            if (it.containsKey(ARG_BUTTON_NEGATIVE)) {
                builder.setNegativeButton(it.getInt(ARG_BUTTON_NEGATIVE)) { dialog, _ ->
                    negativeButtonListener.invoke(dialog)
                }
            }
            builder.setOnCancelListener { dialog ->
                dismissListener.invoke(dialog)
            }
        }

        return builder.create()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return createDefaultDialog()
    }

    /**
     * A back press or outside touch is forwarded to dismissListener after the base handling.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        dismissListener.invoke(dialog)
    }

    /**
     * Commits without the saved-state check, so the call does not throw after the host saved its
     * state. The dialog may then be missing when that state is restored.
     */
    fun showAllowingStateLoss(fragmentManager: FragmentManager, tag: String = TAG_DM_DIALOG) {
        val ft = fragmentManager.beginTransaction()
        ft.add(this, tag)
        ft.commitAllowingStateLoss()
    }
}
