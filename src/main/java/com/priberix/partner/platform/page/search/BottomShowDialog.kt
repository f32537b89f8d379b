/*
 * Shows a caller-supplied view in a dialog pinned to the bottom of the screen. showBottomDialog
 * creates the fragment, keeps it in a companion field and adds it through a fragment transaction.
 * The framework then calls onCreateDialog, which builds the window and fills it from initBizView.
 * close dismisses whichever instance the companion field holds and clears it.
 */
package com.priberix.partner.platform.page.search

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.priberix.partner.framework.util.DMLog
import com.priberix.wm.os.R

/**
 * 弹框
 */
class BottomShowDialog(private var contentView: View? = null) : DialogFragment() {

    private val clzTag = "SearchDialog"
    private lateinit var bizRoot: LinearLayout

    /**
     * Inflates without a parent, then appends contentView at full width and wrap-content height;
     * when contentView is null the bare container is returned.
     */
    private fun initBizView(): View {
        bizRoot = LayoutInflater.from(context)
                .inflate(R.layout.bottom_show_layout, null) as LinearLayout
        contentView?.let {
            bizRoot.addView(it, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        }
        return bizRoot
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        DMLog.d(clzTag, "onViewCreated")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws if the fragment is not attached when the dialog is built.
        val context = context!!
        return Dialog(context, R.style.BottomDialog).also { dialog ->
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(initBizView())
            dialog.setCanceledOnTouchOutside(true)
            // The attributes are changed and then assigned back so the bottom gravity and full
            // width reach the window.
            dialog.window?.let {
                it.setBackgroundDrawableResource(android.R.color.transparent)
                val params = it.attributes
                params?.gravity = Gravity.BOTTOM
                params?.width = ViewGroup.LayoutParams.MATCH_PARENT
                it.attributes = params
            }
        }
    }

    companion object {
        private var dialog: BottomShowDialog? = null

        fun showBottomDialog(context: FragmentActivity, contentView: View?): BottomShowDialog {
            // Each call replaces the stored instance, so an earlier dialog that is still showing
            // can no longer be dismissed by close.
            dialog = BottomShowDialog(contentView)
            //一个管理Fragment的对象
            val fragmentManager = context.supportFragmentManager
            //开启一个管理事务的对象
            val transaction = fragmentManager.beginTransaction()
            transaction.add(dialog!!, context.localClassName)
            // The add is committed even if the activity has already saved its state.
            transaction.commitAllowingStateLoss()
            return dialog!!
        }


        fun close() {
            dialog?.dismissAllowingStateLoss()
            dialog = null
        }
    }
}
