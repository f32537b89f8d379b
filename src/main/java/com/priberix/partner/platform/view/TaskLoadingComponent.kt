/*
 * Inflates a placeholder layout and, through setType, switches it between a loading GIF, a failure
 * or empty notice with an icon, text and button, or hidden. The failure and empty states wire both
 * the button and the icon to the clickReload callback, which is read at click time, so setReload
 * may be called before or after setType. mType remembers the current state so that repeated calls
 * do nothing, and once noBtn is set it hides the button in every state.
 */
package com.priberix.partner.platform.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.priberix.image.glide.GlideApp
import com.priberix.wm.os.R

class TaskLoadingComponent @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {
    /**
     * The starting value 0 matches no status constant, so the first setType call always runs.
     */
    var mType = 0
    var noBtn = false

    init {
        LayoutInflater.from(context).inflate(R.layout.task_loading_layout, this, true)
        //保证1可以被初始化
        if (visibility == View.VISIBLE) {
            setType(STATUS_LOADING)
        }
        // 是否使用统一的按钮样式
        noBtn = visibility == View.VISIBLE
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
    }

    var clickReload: ((View) -> Unit)? = null

    fun setReload(clickReload: (View) -> Unit) {
        this.clickReload = clickReload
    }

    fun setType(type: Int, msgRes: Int = 0) {
        // Only the type is compared, so calling again with the same type and a different msgRes
        // leaves the old text in place.
        if (mType == type) {
            return
        }
        mType = type
        when (mType) {
            STATUS_LOADING -> {
                visibility = View.VISIBLE
                findViewById<ImageView>(R.id.taskLoadingIv).visibility = View.GONE
                findViewById<ImageView>(R.id.taskLoadingIvGif).visibility = View.VISIBLE
                // The GIF is loaded again on each entry into this state, and the static icon, the
                // button and the text are hidden.
                GlideApp.with(this).asGif().load(R.drawable.loading).into(findViewById<ImageView>(R.id.taskLoadingIvGif))
                findViewById<FrameLayout>(R.id.taskLoadingBtn).visibility = View.GONE
                findViewById<TextView>(R.id.taskLoadingText).visibility = View.GONE
            }
            // Only the root is hidden here, and the children keep their visibility until another
            // state sets them.
            STATUS_DISMISS, STATUS_LOADING_SUCCESS -> visibility = View.GONE
            STATUS_LOADING_FAILED -> {
                //显示无网络，重试按钮
                visibility = View.VISIBLE
                findViewById<ImageView>(R.id.taskLoadingIvGif).visibility = View.GONE
                findViewById<FrameLayout>(R.id.taskLoadingBtn).visibility = View.VISIBLE
                // These lambdas look up clickReload when clicked, so a null callback makes the
                // click do nothing.
                findViewById<FrameLayout>(R.id.taskLoadingBtn).setOnClickListener { v -> clickReload?.let { it(v) } }
                findViewById<ImageView>(R.id.taskLoadingIv).apply {
                    setOnClickListener { v -> clickReload?.let { it(v) } }
                    visibility = View.VISIBLE
                    setImageResource(R.drawable.icon_task_error_net)
                }
                findViewById<TextView>(R.id.taskLoadingText).apply {
                    visibility = View.VISIBLE
                    // A positive msgRes replaces the default string, and 0, the default, falls
                    // back to it.
                    setText(if (msgRes > 0) msgRes else R.string.str_task_loading_failed)
                }
            }
            STATUS_LOADING_EMPTY -> {
                //显示暂无数据，刷新按钮
                visibility = View.VISIBLE
                findViewById<ImageView>(R.id.taskLoadingIvGif).visibility = View.GONE
                findViewById<FrameLayout>(R.id.taskLoadingBtn).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.taskLoadingBtn).setOnClickListener { v -> clickReload?.let { it(v) } }
                findViewById<ImageView>(R.id.taskLoadingIv).setOnClickListener { v -> clickReload?.let { it(v) } }
                findViewById<ImageView>(R.id.taskLoadingIv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.taskLoadingText).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.taskLoadingIv).setImageResource(R.drawable.icon_task_empty)
                findViewById<TextView>(R.id.taskLoadingText).setText(if (msgRes > 0) msgRes else R.string.str_task_loading_empty)
            }
            STATUS_LOADING_EMPTY_MSG -> {
                //显示暂无消息
                visibility = View.VISIBLE
                findViewById<ImageView>(R.id.taskLoadingIvGif).visibility = View.GONE
                findViewById<FrameLayout>(R.id.taskLoadingBtn).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.taskLoadingBtn).setOnClickListener { v -> clickReload?.let { it(v) } }
                findViewById<ImageView>(R.id.taskLoadingIv).setOnClickListener { v -> clickReload?.let { it(v) } }
                findViewById<ImageView>(R.id.taskLoadingIv).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.taskLoadingIv).setImageResource(R.drawable.icon_task_empty)
                findViewById<TextView>(R.id.taskLoadingText).visibility = View.VISIBLE
                findViewById<TextView>(R.id.taskLoadingText).setText(if (msgRes > 0) msgRes else R.string.str_task_loading_msg_empty)
            }
        }

        // This check runs after every branch, so the button stays hidden whatever state was set.
        if (noBtn) {
            findViewById<FrameLayout>(R.id.taskLoadingBtn).visibility = View.GONE
        }
    }


    companion object {
        const val STATUS_LOADING = 1
        const val STATUS_LOADING_SUCCESS = 2
        const val STATUS_LOADING_FAILED = 3
        const val STATUS_LOADING_EMPTY = 4
        const val STATUS_DISMISS = 5
        const val STATUS_LOADING_EMPTY_MSG = 6
    }
}
