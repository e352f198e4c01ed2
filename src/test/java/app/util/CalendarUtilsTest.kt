/*
 * Checks that daysBetween counts calendar-day boundaries, not elapsed 24-hour spans. A later first
 * argument gives a negative count.
 */
package app.util

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Calendar
import java.util.TimeZone

class CalendarUtilsTest {
    /**
     * clear() fixes seconds and milliseconds at zero, and each time uses minute 30. The month is
     * the zero-based Calendar constant.
     */
    private fun at(year: Int, month: Int, day: Int, hour: Int): Calendar =
        Calendar.getInstance().apply { clear(); set(year, month, day, hour, 30) }

    @Test
    fun daysBetweenCountsWholeCalendarDaysWhateverTheTimeOfDay() {
        // 23:30 to 01:30 the next day is only two hours, yet counts as one day.
        assertEquals(1, CalendarUtils.daysBetween(at(2026, Calendar.MARCH, 10, 23), at(2026, Calendar.MARCH, 11, 1)))
        assertEquals(0, CalendarUtils.daysBetween(at(2026, Calendar.MARCH, 10, 1), at(2026, Calendar.MARCH, 10, 23)))
        assertEquals(-5, CalendarUtils.daysBetween(at(2026, Calendar.JANUARY, 20, 12), at(2026, Calendar.JANUARY, 15, 12)))

        // Across the spring clock change, a day of 23 hours.
        val zone = TimeZone.getDefault()
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
            // Both calendars are built after the default zone changes. This span is 47 hours, and
            // dividing by 24 hours would truncate 1.96 to 1, while the expected count is 2.
            assertEquals(2, CalendarUtils.daysBetween(at(2026, Calendar.MARCH, 7, 12), at(2026, Calendar.MARCH, 9, 12)))
        } finally {
            // Restoring the default zone keeps the change from leaking into other tests.
            TimeZone.setDefault(zone)
        }
    }
}
