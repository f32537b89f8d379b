/*
 * Inflates a status strip that shows a spinner with loading text, or a success, failure or
 * completion message, chosen by setType. The success and completion states hide the strip after a
 * second, and clicks call the reload listener only while the failed state is shown.
 */
package com.priberix.partner.platform.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.priberix.wm.os.R

class TaskStatusComponent @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {
    /**
     * The init block applies this starting value, so the strip begins hidden.
     */
    var mType = STATUS_DISMISS

    init {
        LayoutInflater.from(context).inflate(R.layout.task_status_layout, this, true)
        setType(mType)
    }

    fun autoDismiss() {
        // The posted hide does not check mType, so a state set within that second is hidden as
        // well.
        postDelayed({ visibility = View.GONE }, 1000)
    }

    fun setReloadListener(clickListener: () -> Unit) {
        // This replaces any earlier click listener, and mType is checked when clicked rather than
        // when registered.
        setOnClickListener {
            if (mType == STATUS_LOADING_FAILED) {
                clickListener()
            }
        }
    }

    fun setType(type: Int) {
        // There is no same-type check, so repeating success or completion posts another delayed
        // hide.
        mType = type
        requestLayout()
        when (mType) {
            STATUS_LOADING -> {
                visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.taskStatusLoading).visibility = View.VISIBLE
                findViewById<TextView>(R.id.taskStatusText).text = resources.getString(R.string.str_task_loading)
            }
            STATUS_DISMISS -> visibility = View.GONE
            STATUS_LOADING_SUCCESS -> {
                visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.taskStatusLoading).visibility = View.GONE
                findViewById<TextView>(R.id.taskStatusText).text = resources.getString(R.string.str_task_loading_success)
                autoDismiss()
            }
            STATUS_LOADING_FAILED -> {
                visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.taskStatusLoading).visibility = View.GONE
                findViewById<TextView>(R.id.taskStatusText).text = resources.getString(R.string.str_task_loading_failed)
            }
            else -> {
                visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.taskStatusLoading).visibility = View.GONE
                findViewById<TextView>(R.id.taskStatusText).text = resources.getString(R.string.str_task_loading_complete)
                autoDismiss()
            }
        }
    }

    companion object {
        const val STATUS_LOADING = 1
        const val STATUS_LOADING_SUCCESS = 2
        const val STATUS_LOADING_FAILED = 3
        const val STATUS_LOADING_COMPLETE = 4
        const val STATUS_DISMISS = 5
    }
}
