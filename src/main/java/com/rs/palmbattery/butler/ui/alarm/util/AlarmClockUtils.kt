/*
 * Each call reads the full list from the alarm_list JSON, changes a copy and writes the whole list
 * back, so nothing is cached between calls.
 */
package com.rs.palmbattery.butler.ui.alarm.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rs.palmbattery.butler.ui.alarm.alarmclock.bean.Alarm
import com.rs.palmbattery.butler.util.MmkvUtil

/**
 * The alarm store, kept as JSON in MmkvUtil.
 */
object AlarmClockUtils {

    fun getAlarmList(): ArrayList<Alarm> {
        val json = MmkvUtil.getString("alarm_list")
        // With no stored list yet this gives an empty list rather than a Gson null.
        if (json.isEmpty()) return ArrayList()
        return Gson().fromJson(json, object : TypeToken<ArrayList<Alarm>>() {}.type)
    }

    fun getAlarmWithId(id: Int): Alarm? = getAlarmList().firstOrNull { it.id == id }

    /** Gives the alarm the next id, from 1 on, and stores it. */
    fun addAlarm(alarm: Alarm) {
        alarm.id = Config.getAlarmId() + 1
        Config.setAlarmId(alarm.id)
        save(getAlarmList().apply { add(alarm) })
    }

    fun updateAlarm(alarm: Alarm) {
        // Replaces by id; an id not in the list leaves the list unchanged.
        save(getAlarmList().map { if (it.id == alarm.id) alarm else it })
    }

    fun deleteAlarm(id: Int) {
        save(getAlarmList().filter { it.id != id })
    }

    private fun save(list: List<Alarm>) {
        MmkvUtil.set("alarm_list", Gson().toJson(list))
    }
}
