package com.rs.palmbattery.butler.time

import java.util.Calendar

object TimeRangeUtil {
    /**
     * Whether now lies in the daily window from start to end. A window that ends before it
     * starts runs past midnight: 22:00-06:00 holds 23:30 and 05:00.
     */
    fun isInRange(startH: Int, startM: Int, endH: Int, endM: Int): Boolean {
        val calendar = Calendar.getInstance()
        val now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
        val start = startH * 60 + startM
        val end = endH * 60 + endM
        return if (start <= end) now in start until end else now >= start || now < end
    }
}
