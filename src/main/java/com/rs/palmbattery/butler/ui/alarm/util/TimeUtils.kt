package com.rs.palmbattery.butler.ui.alarm.util

import java.util.Calendar

object TimeUtils {

    /** Seconds of the local day so far. */
    fun getPassedSeconds(): Int {
        val calendar = Calendar.getInstance()
        return calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND)
    }

    /** "HH:mm" of that time of day, wrapping past a day. */
    fun getFormattedTime(seconds: Int): String {
        return String.format("%02d:%02d", seconds / 3600 % 24, seconds / 60 % 60)
    }

    /** The hour hand's angle on a 12-hour face, clockwise from 12 o'clock. */
    fun getFloatAngle(hour: Int, minute: Int): Float {
        return (hour % 12 + minute / 60f) * 30f
    }
}
