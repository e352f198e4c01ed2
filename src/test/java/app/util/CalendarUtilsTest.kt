package app.util

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Calendar

class CalendarUtilsTest {
    private fun at(year: Int, month: Int, day: Int, hour: Int): Calendar =
        Calendar.getInstance().apply { clear(); set(year, month, day, hour, 30) }

    @Test
    fun daysBetweenCountsWholeCalendarDaysWhateverTheTimeOfDay() {
        assertEquals(1, CalendarUtils.daysBetween(at(2026, Calendar.MARCH, 10, 23), at(2026, Calendar.MARCH, 11, 1)))
        assertEquals(0, CalendarUtils.daysBetween(at(2026, Calendar.MARCH, 10, 1), at(2026, Calendar.MARCH, 10, 23)))
        assertEquals(-5, CalendarUtils.daysBetween(at(2026, Calendar.JANUARY, 20, 12), at(2026, Calendar.JANUARY, 15, 12)))
    }
}
