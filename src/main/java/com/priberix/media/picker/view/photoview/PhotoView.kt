package com.priberix.media.picker.view.photoview

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView

/**
 * 大图预览的图片：单击回调点击位置（相对图片宽高的 0..1）
 */
class PhotoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    fun interface OnPhotoTapListener {
        fun onPhotoTap(view: View, x: Float, y: Float)
    }

    private var onPhotoTapListener: OnPhotoTapListener? = null

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            val listener = onPhotoTapListener ?: return false
            listener.onPhotoTap(this@PhotoView, e.x / width.coerceAtLeast(1), e.y / height.coerceAtLeast(1))
            return true
        }
    })

    fun setOnPhotoTapListener(listener: OnPhotoTapListener?) {
        onPhotoTapListener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return detector.onTouchEvent(event) || super.onTouchEvent(event)
    }
}
