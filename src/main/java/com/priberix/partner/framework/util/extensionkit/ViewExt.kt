package com.priberix.partner.framework.util.extensionkit

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView

/**
 * 渐显
 */
fun View.alphaAppear(duration: Long, finalBlock: (() -> Unit)? = null) {
    alpha = 0f
    visibility = View.VISIBLE
    animate().alpha(1f).setDuration(duration).setListener(endListener(finalBlock)).start()
}

/**
 * 渐隐，结束后隐藏
 */
fun View.alphaDisappear(duration: Long, finalBlock: (() -> Unit)? = null) {
    animate().alpha(0f).setDuration(duration).setListener(endListener {
        visibility = View.GONE
        alpha = 1f
        finalBlock?.invoke()
    }).start()
}

/**
 * 自下而上出现
 */
fun View.yDownToUpAppear(duration: Long, aAlpha: Float = 1f, aEnd: (() -> Unit)? = null) {
    val distance = (if (height > 0) height else resources.displayMetrics.heightPixels).toFloat()
    translationY = distance
    alpha = aAlpha
    visibility = View.VISIBLE
    animate().translationY(0f).alpha(1f).setDuration(duration).setListener(endListener(aEnd)).start()
}

/**
 * 自上而下消失，结束后隐藏
 */
fun View.yUpToDownDisappear(duration: Long, aAlpha: Float = 1f, aEnd: (() -> Unit)? = null) {
    val distance = (if (height > 0) height else resources.displayMetrics.heightPixels).toFloat()
    animate().translationY(distance).alpha(aAlpha).setDuration(duration).setListener(endListener {
        visibility = View.GONE
        translationY = 0f
        alpha = 1f
        aEnd?.invoke()
    }).start()
}

private fun endListener(end: (() -> Unit)?) = object : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        end?.invoke()
    }
}

/**
 * 输入框有内容且有焦点时显示清除按钮，点击清除按钮清空内容
 */
fun EditText.clearShowLogic(clearView: View?, hasFocus: Boolean = isFocused) {
    clearView ?: return
    clearView.visibility = if (hasFocus && !text.isNullOrEmpty()) View.VISIBLE else View.GONE
    clearView.setOnClickListener { setText("") }
}

/**
 * 将 source 中的 key 以 color 高亮后显示在 TextView 上
 */
fun TextView.fillColorIndex(color: String, key: String, source: String) =
    fillColorIndex(this, color, key, source)

@JvmName("fillColorIndexOf")
fun fillColorIndex(textView: TextView, color: String, key: String, source: String) {
    val spannable = SpannableString(source)
    if (key.isNotEmpty()) {
        var index = source.indexOf(key)
        while (index >= 0) {
            spannable.setSpan(
                ForegroundColorSpan(Color.parseColor(color)),
                index, index + key.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            index = source.indexOf(key, index + key.length)
        }
    }
    textView.text = spannable
}

/**
 * 单击与双击分别回调，返回值表示是否消费该事件
 */
fun View.setDoubleClickListener(onClick: () -> Boolean, onDoubleClick: () -> Boolean) {
    val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean = onClick()

        override fun onDoubleTap(e: MotionEvent): Boolean = onDoubleClick()
    })
    setOnTouchListener { _, event -> detector.onTouchEvent(event) }
}

