/*
 * Called with an alarm after its enabled flag changes; AlarmClockJkFragment implements it.
 */
package com.rs.palmbattery.butler.ui.alarm.alarmclock.interfaces

import com.rs.palmbattery.butler.ui.alarm.alarmclock.bean.Alarm

interface ToggleAlarmInterface {
    fun alarmToggled(alarm: Alarm)
}
