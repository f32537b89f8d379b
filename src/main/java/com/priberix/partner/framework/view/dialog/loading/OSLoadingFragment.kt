/*
 * Shows a loading indicator as a dialog fragment. showAllowingStateLoss adds it under a tag, and
 * the framework then calls onCreateDialog, which builds a small transparent window using the
 * cancelable flag from the arguments. The same tag is used later to find the dialog again, either
 * to replace it or to dismiss it.
 */
package com.priberix.partner.framework.view.dialog.loading

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.image.glide.GlideApp
import com.priberix.partner.framework.R
import com.priberix.partner.framework.util.AndroidUtil


/**
 * Fragment形式展示的对话框
 * @param arguments 传入的展示所需的参数
 */
class OSLoadingFragment(arguments: Bundle = Bundle()) : DialogFragment() {

    init {
        // Every parameter has a default, so Kotlin also emits a no-argument constructor for the
        // framework.
        setArguments(arguments)
    }

    /**
     * 创建默认Dialog
     */
    private fun createDefaultDialog(): Dialog {
        val dialog = Dialog(context!!, R.style.LoadingDialog)
        // Stays false when there are no arguments or when the flag is missing.
        var cancelAble = false

        arguments?.run {
            cancelAble = getBoolean(TAG_DM_DIALOG_CANCEL_ABLE, false)
            val layout = View.inflate(context, R.layout.layout_os_loading, null)

            layout?.let {
                if (it is ImageView) {
                    GlideApp.with(this@OSLoadingFragment).asGif().load(R.drawable.loading).into(it)
                }
                dialog.setContentView(it)
            }

            dialog.setCancelable(cancelAble)
            dialog.setCanceledOnTouchOutside(cancelAble)


        }

        dialog.window?.attributes?.let {
            // The window is 44dp square, which is 132px at density 3.
            it.width = AndroidUtil.dp2px(context, 44)
            it.height = AndroidUtil.dp2px(context, 44)

        }

        // Writes the changed attributes back so that the window takes the new size.
        dialog.window?.setAttributes(dialog.window?.attributes)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        return dialog
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return createDefaultDialog()
    }

    /**
     * 先关闭同tag的已有对话框，再用commitAllowingStateLoss()添加本对话框，
     * 避免在Activity保存状态之后提交事务时抛出异常，代价是状态可能丢失。
     */
    fun showAllowingStateLoss(activity: FragmentActivity, tag: String = TAG_DM_DIALOG) {
        val fragmentManager = activity.supportFragmentManager
        try {
            (fragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dismiss()
            val transaction = fragmentManager.beginTransaction()
            // The add commits asynchronously, so a lookup by this tag finds the new dialog only
            // after pending transactions have run.
            transaction.add(this, tag)
            transaction.commitAllowingStateLoss()
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
        }
    }

    companion object {
        const val TAG_DM_DIALOG: String = "DM_LOADING_DIALOG_TAG"
        const val TAG_DM_DIALOG_CANCEL_ABLE: String = "DM_LOADING_DIALOG_CANCEL_ABLE"
    }


}
