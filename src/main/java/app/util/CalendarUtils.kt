/*
 * Works on java.util.Calendar values in the default time zone. clearTime moves a calendar to the
 * start of its day, todayStartMillis and daysBetween build on it, and touch forces the fields to
 * be recomputed after the set calls. It also gives the whole-hour gap between the default zone and
 * Asia/Kolkata.
 */
package app.util

import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit

object CalendarUtils {
    // Reading the time makes the calendar recompute its fields.
    fun touch(calendar: Calendar) {
        calendar.timeInMillis
    }

    val todayStartMillis: Long
        get() {
            val cal = Calendar.getInstance()
            cal.clearTime()
            return cal.timeInMillis
        }

    fun daysBetween(startDate: Calendar, endDate: Calendar): Long {
        // Copies are made so that clearing the time never changes the caller's calendars.
        val calStart = calendarOf(startDate.timeInMillis)
        val calEnd = calendarOf(endDate.timeInMillis)
        calStart.clearTime()
        calEnd.clearTime()
        val millisDiff = calEnd.timeInMillis - calStart.timeInMillis
        // Rounded, so a day of 23 or 25 hours across a daylight-saving change still counts as one.
        return Math.round(millisDiff / TimeUnit.DAYS.toMillis(1).toDouble())
    }

    fun calendarOf(millis: Long): Calendar {
        val calendar = Calendar.getInstance()
        calendar.setTimeInMillis(millis)
        return calendar
    }

    /**
     * Example: a default offset of one hour minus Kolkata's five and a half gives -16,200,000 ms,
     * which integer division truncates to -4, and adding 24 yields 20, so the result stays within
     * 0..23.
     */
    val indiaOffsetHours: Int
        get() {
            val millis = todayStartMillis
            val defaultTimeZone = TimeZone.getDefault()
            val indiaTimeZone = TimeZone.getTimeZone("Asia/Kolkata")
            val diffMillis = defaultTimeZone.getOffset(millis) - indiaTimeZone.getOffset(millis)
            val diffHours = (diffMillis / 3_600_000).toInt()
            return if (diffHours < 0) diffHours + 24 else diffHours
        }

    fun Calendar.clearTime() {
        set(Calendar.HOUR_OF_DAY, getMinimum(Calendar.HOUR_OF_DAY))
        set(Calendar.MINUTE, getMinimum(Calendar.MINUTE))
        set(Calendar.SECOND, getMinimum(Calendar.SECOND))
        set(Calendar.MILLISECOND, getMinimum(Calendar.MILLISECOND))
        CalendarUtils.touch(this)
    }
}
