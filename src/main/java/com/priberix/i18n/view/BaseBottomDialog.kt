/*
 * Base for bottom-sheet dialogs whose content comes from a subclass layout. The Material
 * BottomSheetDialog is built lazily, on the first call to show() or dismiss(). The build inflates
 * layoutId(), passes the root view to initView(), registers this object as the show, cancel and
 * dismiss listener, then calls setupDialog(). Because the build runs after construction, subclass
 * fields are already set when initView() runs.
 */
package com.priberix.i18n.view

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.LayoutRes
import com.priberix.i18n.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlin.LazyThreadSafetyMode

abstract class BaseBottomDialog(val context: Context) :
        DialogInterface.OnShowListener, DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {


    /**
     * LazyThreadSafetyMode.NONE does no locking, so the first access must come from a single
     * thread, normally the main one.
     */
    private val dialog: BottomSheetDialog by lazy(LazyThreadSafetyMode.NONE) {
        val dialog = BottomSheetDialog(context)
        dialog.setContentView(getContentView())
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setOnShowListener(this)
        dialog.setOnCancelListener(this)
        dialog.setOnDismissListener(this)
        setupDialog(dialog)
        dialog
    }


    private fun getContentView(): View {
        val rootView = LayoutInflater.from(context).inflate(layoutId(), null)
        initView(rootView)
        return rootView
    }

    @LayoutRes
    abstract fun layoutId(): Int
    abstract fun initView(contentView:View)


    open fun setupDialog(dialog: BottomSheetDialog) {

    }

    open fun show() {
        dialog.show()
        // The sheet container gets a transparent background so only the inflated layout's own
        // background shows. The safe call skips this step if the id is not found.
        val bottomSheetInternal = dialog.findViewById<View>(R.id.design_bottom_sheet)
        bottomSheetInternal?.setBackgroundResource(android.R.color.transparent)
    }

    open fun dismiss() {
        dialog.dismiss()
    }

    override fun onShow(dialog: DialogInterface) {

    }

    override fun onCancel(dialog: DialogInterface) {

    }

    override fun onDismiss(dialog: DialogInterface) {

    }

}
