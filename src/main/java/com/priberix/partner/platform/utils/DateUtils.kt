package com.priberix.partner.platform.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Dates as the home and task screens show them: today's month and day with its weekday, and the
 * time of a message.
 */
object DateUtils {

    /**
     * Indexed by Calendar.DAY_OF_WEEK - 1, so Sunday (1) comes first.
     */
    private val WEEK_DAYS = arrayOf("星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六")

    data class DisplayTimeInfo(val mouthAndDay: String, val weekString: String)

    /** Today, e.g. "12月13日" and "星期日". */
    fun getDisplayTimeInfo(): DisplayTimeInfo {
        val now = Calendar.getInstance()
        // Calendar.MONTH counts from 0, so December (11) prints as "12月".
        val mouthAndDay = "${now.get(Calendar.MONTH) + 1}月${now.get(Calendar.DAY_OF_MONTH)}日"
        return DisplayTimeInfo(mouthAndDay, WEEK_DAYS[now.get(Calendar.DAY_OF_WEEK) - 1])
    }

    /**
     * A message time relative to now: "09:30" today, "昨天 09:30" yesterday, "12-01 09:30" earlier
     * this year, "2025-12-01 09:30" before that.
     */
    fun formatMessageTime(time: Long): String {
        val now = Calendar.getInstance()
        val then = Calendar.getInstance().apply { timeInMillis = time }
        // Stepping DAY_OF_YEAR back rolls over the year, so on January 1 this is December 31 of
        // the year before.
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }
        val pattern = when {
            sameDay(now, then) -> "HH:mm"
            // The quotes make 昨天 literal text in the pattern.
            sameDay(yesterday, then) -> "'昨天' HH:mm"
            // A time later than today in the same year also lands here.
            now.get(Calendar.YEAR) == then.get(Calendar.YEAR) -> "MM-dd HH:mm"
            else -> "yyyy-MM-dd HH:mm"
        }
        return SimpleDateFormat(pattern, Locale.CHINA).format(then.time)
    }

    private fun sameDay(a: Calendar, b: Calendar): Boolean {
        // Both fields are compared, so the same day of different years never matches.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
    }
}
