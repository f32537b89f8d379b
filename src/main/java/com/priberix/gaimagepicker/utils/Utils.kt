/*
 * Stateless helpers that turn a timestamp into a grouping label, a millisecond duration into a
 * clock string, and an image file into a Base64 PNG thumbnail. They also report the screen size in
 * pixels.
 */
package com.priberix.gaimagepicker.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.util.Base64
import android.util.DisplayMetrics
import android.view.WindowManager
import com.priberix.gaimagepicker.data.MediaFile
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object Utils {

    fun getImageTime(timeStamp: Long): String {
        val mCalendar = Calendar.getInstance()
        mCalendar.time = Date() // 当期日期
        val imageDate = Calendar.getInstance()
        imageDate.timeInMillis = timeStamp
        val imageTime: String
        // Checks run from the narrowest period outward, so a photo from today reads as today
        // rather than this week. Each check also compares the year, so the same day, week or month
        // of an earlier year falls through to the year/month label.
        imageTime = when {
            mCalendar[Calendar.DAY_OF_YEAR] == imageDate[Calendar.DAY_OF_YEAR]            // 天相同
                    && mCalendar[Calendar.YEAR] == imageDate[Calendar.YEAR] -> "今天"          // 年相同
            mCalendar[Calendar.WEEK_OF_YEAR] == imageDate[Calendar.WEEK_OF_YEAR]          // 周相同
                    && mCalendar[Calendar.YEAR] == imageDate[Calendar.YEAR] -> "本周"          // 年相同
            mCalendar[Calendar.MONTH] == imageDate[Calendar.MONTH]                        // 月相同
                    && mCalendar[Calendar.YEAR] == imageDate[Calendar.YEAR] -> "本月"          // 年相同
            else -> {
                val format = SimpleDateFormat("yyyy/MM")
                val date = Date(timeStamp)
                format.format(date)
            }
        }
        return imageTime
    }

    /**
     * 视频时间格式化为分:秒，满一小时为时:分:秒
     *
     * @param time 视频时长
     * @return 分:秒 或 时:分:秒
     */
    fun getVideoDuration(time: Long): String {
        // Anything under one second shows as one second. Example: 3,725,000 ms is 3725 s, giving 1
        // hour, 2 minutes and 5 seconds, formatted as 1:02:05; 65,000 ms gives 01:05.
        return if (time < 1000) {
            "00:01"
        } else {
            val totalSeconds = time / 1000
            val hours = totalSeconds / 3600
            val minutes = totalSeconds % 3600 / 60
            val seconds = totalSeconds % 60
            if (hours > 0) String.format("%d:%02d:%02d", hours, minutes, seconds)
            else String.format("%02d:%02d", minutes, seconds)
        }
    }


    fun getMediaFileBase64(media: MediaFile, reqWidth: Int, reqHeight: Int): String {
        val options = BitmapFactory.Options()
        // A bounds-only decode fills outWidth and outHeight without loading pixels, and the flag
        // is reset afterwards so the second decode loads the bitmap.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(media.path, options)
        options.inJustDecodeBounds = false
        // 原始图片的宽、高
        val width = options.outWidth
        val height = options.outHeight
        // 计算缩放比
        var widthScale = 1
        // The sample size is the larger of height and width divided by the larger requested side,
        // rounded. Example: a 4000x3000 image with a 200x200 request gives 15 and 20, so 20.
        if (height > reqHeight || width > reqWidth) {
            val target = if (reqHeight > reqWidth) reqHeight else reqWidth
            val heightScale = Math.round(height.toFloat() / target.toFloat())
            widthScale = Math.round(width.toFloat() / target.toFloat())
            if (heightScale > widthScale) {
                widthScale = heightScale
            }
        }
        // 通过inSampleSize来缩放
        options.inSampleSize = widthScale
        // 按照上述配置重新加载图片
        val bitmap: Bitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(media.path, options), reqWidth, reqHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT)
            ?: return ""
        // The decoded image was center-cropped to exactly reqWidth by reqHeight and its source
        // recycled. Here it is PNG-encoded and returned as Base64, which with DEFAULT contains
        // line breaks.
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 10, baos)
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
    }

    /**
     * Returns {width, height} in pixels of the default display.
     */
    fun getScreenSize(context: Context): IntArray {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        wm.defaultDisplay.getMetrics(dm)
        return intArrayOf(dm.widthPixels, dm.heightPixels)
    }

}
