package com.priberix.media.picker.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * 录音时的频谱：每个字节画一根竖条，高度按幅值
 */
class AudioView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FF6A00") }
    private var waveData: ByteArray? = null

    fun setWaveData(data: ByteArray?) {
        waveData = data
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val data = waveData ?: return
        if (data.isEmpty() || width == 0) return
        val barWidth = width.toFloat() / data.size
        for (i in data.indices) {
            val level = Math.abs(data[i].toInt()) / 128f
            val barHeight = level * height
            canvas.drawRect(i * barWidth, height - barHeight, (i + 1) * barWidth - 1, height.toFloat(), paint)
        }
    }
}
