/*
 * A dialog built entirely in code for typing a code by hand. Cancel only closes it. Confirm trims
 * the input and, when something is left, closes the dialog and passes the text to listener. The
 * window is 80% of the screen width on a transparent background, so the rounded white panel shows.
 */
package com.priberix.partner.framework.view.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.priberix.partner.framework.R

/**
 * 手动输入条码的弹窗：输入内容不为空时点确定，关闭弹窗并交给 [listener]
 */
class CommonInputDialog(context: Context) : Dialog(context) {

    /**
     * Set by the caller before the user confirms; while it is null, a confirm only closes the
     * dialog.
     */
    var listener: ((String) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val density = context.resources.displayMetrics.density
        // Turns dp into pixels: on a density of 3, dp(20) is 60 px.
        fun dp(v: Int) = (v * density).toInt()
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(20), dp(20), dp(20), dp(12))
            background = GradientDrawable().apply {
                setColor(Color.WHITE)
                cornerRadius = 8 * density
            }
        }
        val input = EditText(context).apply {
            id = R.id.common_input_edit
            hint = context.getString(R.string.input_code_hint)
            setSingleLine()
        }
        root.addView(input)
        val buttons = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.END
        }
        buttons.addView(TextView(context).apply {
            id = R.id.common_input_cancel
            text = context.getString(R.string.negative)
            setTextColor(Color.parseColor("#666666"))
            setPadding(dp(16), dp(12), dp(16), dp(12))
            setOnClickListener { dismiss() }
        })
        buttons.addView(TextView(context).apply {
            id = R.id.common_input_confirm
            text = context.getString(R.string.positive)
            setTextColor(Color.parseColor("#4165FC"))
            setPadding(dp(16), dp(12), dp(16), dp(12))
            setOnClickListener {
                // Input of only spaces trims to empty, and the dialog then stays open with nothing
                // reported.
                val content = input.text?.toString()?.trim()
                if (!content.isNullOrEmpty()) {
                    // The dialog closes before the listener runs, so the listener may open another
                    // dialog.
                    dismiss()
                    listener?.invoke(content)
                }
            }
        })
        root.addView(buttons)
        setContentView(root)
        // A transparent window background lets the rounded corners of the panel show.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // 80% of the screen width: a 1080 px screen gives an 864 px dialog.
        window?.setLayout((context.resources.displayMetrics.widthPixels * 0.8f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
