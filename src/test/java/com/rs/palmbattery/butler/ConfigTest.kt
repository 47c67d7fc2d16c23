/*
 * Provides two helpers used by the alarm tests, pinTimeOfDay and nextTriggerSeconds, and
 * ConfigTest. ConfigTest checks Config's day labels, duration text, bit removal and the timer
 * state kept in MMKV. It also checks the delay scheduleNextAlarm schedules for several day masks
 * from a pinned 10:00.
 */
package com.rs.palmbattery.butler

import android.app.AlarmManager
import com.rs.palmbattery.butler.app.ZSDCGJMyApplication
import com.rs.palmbattery.butler.ui.alarm.alarmclock.bean.Alarm
import com.rs.palmbattery.butler.ui.alarm.bean.TimerState
import com.rs.palmbattery.butler.ui.alarm.util.Config
import com.rs.palmbattery.butler.util.MmkvUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.TimeZone

/** Calendar reads the real clock, not Robolectric's, so the time zone makes local time `minutes`:00 now. */
fun pinTimeOfDay(minutes: Int): Long {
    val now = System.currentTimeMillis()
    // The offset is the wanted minute of day minus the elapsed part of the UTC day. For example,
    // at 15:20 UTC with minutes 600, the offset is 36,000,000 - 55,200,000 = -19,200,000 ms. That
    // makes local time exactly 10:00:00.000, seconds included.
    TimeZone.setDefault(SimpleTimeZone((minutes * 60000L - now % 86400000).toInt(), "T"))
    return now
}

/**
 * Seconds from now to the next alarm held by Robolectric's AlarmManager shadow, or null when
 * nothing is scheduled.
 */
fun nextTriggerSeconds(now: Long) = shadowOf(
    ZSDCGJMyApplication.context.getSystemService(AlarmManager::class.java)
).peekNextScheduledAlarm()?.let { (it.triggerAtTime - now) / 1000 }

@RunWith(RobolectricTestRunner::class)
class ConfigTest {
    private val tz = TimeZone.getDefault()

    @After
    fun tearDown() {
        TimeZone.setDefault(tz)
        stopKoin()
    }

    @Test
    fun rules() {
        with(Config) {
            assertEquals(
                listOf("周一到周五", "周一 周三", "每天", "无重复"),
                listOf(31, MONDAY_BIT + WEDNESDAY_BIT, EVERYDAY_BIT, TODAY_BIT).map(::getAlarmSelectedDaysString)
            )
            assertEquals(
                listOf("1天1小时1分钟1秒", "1小时", "0分钟"),
                listOf(90061, 3600, 0).map(::formatSecondsToTimeString)
            )
            // removeBit clears a bit only if it is set: 5 is 4 + 1, so removing 4 gives 1, and
            // removing 2 leaves 5.
            assertEquals(listOf(1, 5), listOf(removeBit(5, 4), removeBit(5, 2)))
            assertEquals(TimerState.Idle, getTimerState())
            setTimerState(TimerState.Idle)
            assertTrue(MmkvUtil.getString("timer_state").contains("Idle"))
            assertEquals(TimerState.Idle, getTimerState())
        }
    }

    @Test
    fun scheduleNextAlarm() {
        val now = pinTimeOfDay(600)
        // Weekday numbered with Monday as 0, the same numbering that bit() shifts by.
        val today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7
        // From 10:00 the cases give: TODAY_BIT at 10:30 rings in 30 min. TOMORROW_BIT at 09:00
        // rings in 23 h. Today and today+2 at 11:00 pick today, 1 h ahead. Only today+2 gives 2 d
        // 1 h = 176400 s. Only today at 09:00 has passed, so it waits 6 d 23 h. TODAY_BIT at
        // exactly 10:00 counts as passed and waits 1 day.
        fun bit(day: Int) = 1 shl (day % 7)
        // (days, alarm time) -> text and seconds until the trigger, from 10:00
        assertEquals(
            listOf(
                "30分钟" to 1800L, "23小时" to 82800L, "1小时" to 3600L,
                "2天1小时" to 176400L, "6天23小时" to 601200L, "1天" to 86400L
            ),
            listOf(
                Config.TODAY_BIT to 630, Config.TOMORROW_BIT to 540, bit(today) + bit(today + 2) to 660,
                bit(today + 2) to 660, bit(today) to 540, Config.TODAY_BIT to 600
            ).map { (days, time) ->
                Config.scheduleNextAlarm(Alarm(1, time, days, true, "", "", "", 0, 0), false) to nextTriggerSeconds(now)
            }
        )
    }
}
