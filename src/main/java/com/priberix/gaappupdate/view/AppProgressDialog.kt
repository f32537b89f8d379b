/*
 * Shows a download progress dialog that can switch to an error panel with a retry action. The
 * caller registers a retry listener and calls show(), which runs onCreate to inflate and bind the
 * views. It then feeds percentages to updateProgressNumber and calls showError on failure. Tapping
 * retry dismisses the dialog and then calls the listener.
 */
package com.priberix.gaappupdate.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.priberix.gaappudapte.R

class AppProgressDialog(context: Context) : Dialog(context, R.style.updateDialog) {


    val mContext:Context = context
    private lateinit var updateNumber: TextView
    private lateinit var progressbar: ProgressBar
    private lateinit var progressLayout: LinearLayout
    private lateinit var errorLayout: LinearLayout
    private lateinit var try_again:TextView;
    interface OnTryAaginClickLisenter {
        fun tryAgain()
    }

    /**
     * Set this through setTryAginClickLisenter before the retry view can be tapped; as a lateinit,
     * reading it unset throws UninitializedPropertyAccessException.
     */
    private lateinit var onTryAgainlClickLisenter: OnTryAaginClickLisenter

    /**
     * Multiplies dp by the display density and rounds, e.g. 300 dp at density 2.0 gives 600 px.
     */
    private fun dpToPx(dps:Int):Int {
        return Math.round(mContext.getResources().getDisplayMetrics().density * dps)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = LayoutInflater.from(mContext).inflate(R.layout.app_update_progress_dialog, null)
        setContentView(view)
        updateNumber = view.findViewById<View>(R.id.update_number) as TextView
        progressbar = view.findViewById<View>(R.id.update_progress) as ProgressBar
        progressLayout = view.findViewById<View>(R.id.progress_layout) as LinearLayout
        errorLayout = view.findViewById<View>(R.id.error_layout) as LinearLayout
        try_again = view.findViewById<View>(R.id.try_again) as TextView
        try_again.setOnClickListener(CustomDialogClickListener())
        setCanceledOnTouchOutside(false)
        // Neither the back key nor an outside tap closes it, so only code or the retry view
        // dismisses it.
        setCancelable(false)
        val win: Window = window!!
        val params: WindowManager.LayoutParams = win.getAttributes()
        params.width = dpToPx(300);
        win.attributes = params

    }


    fun setTryAginClickLisenter(onTryAgainClickLisenter: OnTryAaginClickLisenter):AppProgressDialog {
        onTryAgainlClickLisenter = onTryAgainClickLisenter
        return this
    }

    /**
     * The views are bound in onCreate, so this method and updateProgressNumber need the dialog to
     * have been shown first.
     */
    fun showError() {
        progressLayout.visibility = View.GONE
        errorLayout.visibility = View.VISIBLE
    }

    /**
     * Uses one value for both the label and the bar, e.g. 42 shows "42%" and sets progress to 42;
     * nothing here clamps the value.
     */
    fun updateProgressNumber(number: Int) :AppProgressDialog{
        updateNumber.text = "$number%"
        progressbar.progress = number;
        return this
    }

    inner class CustomDialogClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.try_again -> {
                    dismiss()
                    onTryAgainlClickLisenter.tryAgain()
                }
            }
        }
    }

}
