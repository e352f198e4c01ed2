package com.selrivio.inappmarket.utils

import java.util.Calendar
import kotlin.math.roundToLong

object IAMDateUtils {

    private const val DAY_MILLIS = 24 * 60 * 60 * 1000.0

    fun currentTimeInMillis(): Long {
        return System.currentTimeMillis()
    }

    /**
     * Today at midnight, local time.
     */
    fun currentDate(): Calendar {
        return midnight(currentTimeInMillis())
    }

    /**
     * Whole calendar days from start to end, negative when end is an earlier day. Rounded, so a
     * daylight-saving day still counts as one.
     */
    fun daysBetween(startMillis: Long, endMillis: Long): Long {
        val difference = midnight(endMillis).timeInMillis - midnight(startMillis).timeInMillis
        return (difference / DAY_MILLIS).roundToLong()
    }

    private fun midnight(millis: Long): Calendar {
        return Calendar.getInstance().apply {
            timeInMillis = millis
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
    }
}
