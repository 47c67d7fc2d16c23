package com.rs.palmbattery.butler.ui.alarm.util

object UnitUtils {
    /** The count in units of 10 000, with one decimal: 12345 gives "1.2". */
    fun getNumberWan(count: Int): String {
        return String.format("%.1f", count / 10000.0)
    }
}
