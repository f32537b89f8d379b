/*
 * Shows a full-width dialog fragment anchored to the bottom of the screen, with the search layout
 * as its content. The companion keeps a reference to the most recent instance so close() can
 * dismiss it. Each showSearchDialog call replaces that reference with a new dialog and adds it in
 * a transaction tagged with the activity's localClassName.
 */
package com.priberix.partner.platform.page.search

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.priberix.partner.framework.util.DMLog
import com.priberix.wm.os.R

/**
 * 搜索dialog
 */
class SearchDialog: DialogFragment() {

    private val clzTag: String = "SearchDialog"

    private lateinit var bizRoot: LinearLayout


    private fun initBizView(): View {
        // Inflated with a null parent, so the layout's root layout params are not applied; width
        // and position come from the window attributes set in onCreateDialog.
        bizRoot =
            LayoutInflater.from(context).inflate(R.layout.searc_layout, null) as LinearLayout
        return bizRoot
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(context!!, R.style.BottomDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialog.setContentView(initBizView())
        dialog.setCanceledOnTouchOutside(true)
        // The window attributes are changed after setContentView, and the edited copy is written
        // back for gravity and width to take effect.
        val window = dialog.window!!
        val lp = window.attributes

        // 设置窗口出现的位置在底部
        lp.gravity = Gravity.BOTTOM
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = lp

        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        DMLog.d(clzTag, "onViewCreated")
    }

    companion object {
        /**
         * Only the latest dialog is held, so close() cannot dismiss an instance shown earlier.
         */
        private var dialog: SearchDialog? = null
        fun close() {
            dialog?.dismissAllowingStateLoss()
        }
        fun showSearchDialog(context: FragmentActivity):SearchDialog {
            dialog = SearchDialog()

            val transaction = context.supportFragmentManager.beginTransaction()
            transaction.add(dialog!!, context.localClassName)
            // Committing this way lets the dialog be added even after the activity has saved its
            // state.
            transaction.commitAllowingStateLoss()
            return dialog!!
        }
    }

}
