/*
 * Schedules alarms and keeps alarm and timer settings. Repeat days are a bitmask of one bit per
 * weekday, and scheduleNextAlarm turns such a mask into a delay from now. setupAlarmClock
 * registers that delay with AlarmManager as an alarm clock that broadcasts to AlarmReceiver.
 * cancelAlarmClock finds the same registration again because getAlarmIntent rebuilds the
 * PendingIntent from the alarm's id. Durations are formatted through plural resources, and timer
 * and alarm settings are stored in MMKV. Every system call goes through
 * ZSDCGJMyApplication.context, so that context must exist before any method here runs.
 */
package com.rs.palmbattery.butler.ui.alarm.util

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.media.RingtoneManager
import android.os.PowerManager
import android.text.TextUtils
import android.widget.Toast
import androidx.core.app.AlarmManagerCompat
import com.google.gson.Gson
import com.rs.palmbattery.butler.R
import com.rs.palmbattery.butler.app.ZSDCGJMyApplication
import com.rs.palmbattery.butler.ui.MainActivity
import com.rs.palmbattery.butler.ui.alarm.alarmclock.bean.Alarm
import com.rs.palmbattery.butler.ui.alarm.bean.StateWrapper
import com.rs.palmbattery.butler.ui.alarm.bean.TimerState
import com.rs.palmbattery.butler.ui.alarm.gson.getGson
import com.rs.palmbattery.butler.ui.alarm.rec.AlarmReceiver
import com.rs.palmbattery.butler.util.MmkvUtil
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit

object Config {

    /**
     * Index order must match dayBits (Monday first, Sunday last), because getSelectedDaysString
     * and getNextAlarm index both lists with the same number.
     */
    val weekDays = arrayListOf("周一", "周二", "周三", "周四", "周五", "周六", "周日")

    const val OPEN_TAB = "open_tab"

    /**
     * A repeat set is the OR of its day bits, for example Monday plus Wednesday is 1 + 4 = 5.
     */
    const val MONDAY_BIT = 1
    const val TUESDAY_BIT = 2
    const val WEDNESDAY_BIT = 4
    const val THURSDAY_BIT = 8
    const val FRIDAY_BIT = 16
    const val SATURDAY_BIT = 32
    const val SUNDAY_BIT = 64
    val dayBits = arrayListOf(MONDAY_BIT, TUESDAY_BIT, WEDNESDAY_BIT, THURSDAY_BIT, FRIDAY_BIT, SATURDAY_BIT, SUNDAY_BIT)
    /**
     * All seven day bits give 127. The two one-shot values are negative, and in two's complement
     * they have many bits set, so they must be compared by equality before any bit test, as
     * scheduleNextAlarm does.
     */
    const val EVERYDAY_BIT = 127       // 每天
    const val TOMORROW_BIT = -2        // 明天响一次
    const val TODAY_BIT = -1           // 今天响一次

    const val ALARM_ID = "alarm_id"

    const val ALARM_NOTIF_ID = 9998
    const val TIMER_NOTIF_ID = 9999
    const val TIMER_RUNNING_NOTIF_ID = 10000
    const val OPEN_ALARMS_TAB_INTENT_ID = 9996

    const val TAB_ALARM = 1
    const val TAB_TIMER = 4

    /**
     * Month and year are fixed approximations of 30 and 365 days.
     */
    const val DAY_MINUTES = 1440
    const val WEEK_MINUTES = DAY_MINUTES * 7
    const val MONTH_MINUTES = DAY_MINUTES * 30
    const val YEAR_MINUTES = DAY_MINUTES * 365

    const val MINUTE_SECONDS = 60
    const val HOUR_SECONDS = MINUTE_SECONDS * 60
    const val DAY_SECONDS = HOUR_SECONDS * 24
    const val WEEK_SECONDS = DAY_SECONDS * 7
    const val MONTH_SECONDS = DAY_SECONDS * 30
    const val YEAR_SECONDS = DAY_SECONDS * 365

    const val HOUR_MINUTES = 60


    /**
     * Rounds the current time up to the next half hour. At 14:10 the minutes are 10, so the result
     * is 14 * 60 + 30 = 870 (14:30). At 14:45 the result is 14 * 60 + 60 = 900 (15:00).
     */
    fun createNewAlarm(): Alarm {
        val currentTime = TimeUtils.getPassedSeconds()
        val hours = currentTime / HOUR_SECONDS
        val minutes = currentTime / MINUTE_SECONDS % 60
        val alarmHours = hours % 24
        val alarmMinutes = if (minutes < 30) 30 else 60
        val timeInMinutes = alarmHours * 60 + alarmMinutes
        val title = "默认铃声"
        val globalDefaultAlarmPath =
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString()
        return Alarm(0, timeInMinutes, 0, true, title, globalDefaultAlarmPath, "",100,10)
    }

    /**
     * Matches whole masks by exact value, so the order of the added bits does not matter. Monday
     * to Friday is 1 + 2 + 4 + 8 + 16 = 31, which gives "周一到周五". Any mask not listed, such as 5,
     * goes to getSelectedDaysString.
     */
    fun getAlarmSelectedDaysString(days: Int): String {
            return when (days) {
                TOMORROW_BIT -> "无重复"
                TODAY_BIT -> "无重复"
                TUESDAY_BIT + MONDAY_BIT -> "周一到周二"
                WEDNESDAY_BIT + TUESDAY_BIT -> "周二到周三"
                THURSDAY_BIT + WEDNESDAY_BIT -> "周三到周四"
                FRIDAY_BIT + THURSDAY_BIT -> "周四到周五"
                SATURDAY_BIT + FRIDAY_BIT -> "周五到周六"
                SUNDAY_BIT + SATURDAY_BIT -> "周六到周日"
                WEDNESDAY_BIT + TUESDAY_BIT + MONDAY_BIT -> "周一到周三"
                THURSDAY_BIT + WEDNESDAY_BIT + TUESDAY_BIT -> "周二到周四"
                FRIDAY_BIT + THURSDAY_BIT + WEDNESDAY_BIT -> "周三到周五"
                SATURDAY_BIT + FRIDAY_BIT + THURSDAY_BIT -> "周四到周六"
                SUNDAY_BIT + SATURDAY_BIT + FRIDAY_BIT -> "周五到周日"
                FRIDAY_BIT + THURSDAY_BIT + WEDNESDAY_BIT + TUESDAY_BIT -> "周二到周五"
                THURSDAY_BIT + WEDNESDAY_BIT + MONDAY_BIT + TUESDAY_BIT -> "周一到周四"
                SATURDAY_BIT + FRIDAY_BIT + THURSDAY_BIT + WEDNESDAY_BIT -> "周三到周六"
                THURSDAY_BIT + FRIDAY_BIT + SATURDAY_BIT + SUNDAY_BIT -> "周四到周日"
                TUESDAY_BIT + WEDNESDAY_BIT + THURSDAY_BIT + FRIDAY_BIT + SATURDAY_BIT -> "周二到周六"
                WEDNESDAY_BIT + THURSDAY_BIT + FRIDAY_BIT + SATURDAY_BIT + SUNDAY_BIT -> "周三到周日"
                MONDAY_BIT + TUESDAY_BIT + WEDNESDAY_BIT + THURSDAY_BIT + FRIDAY_BIT + SATURDAY_BIT -> "周一到周六"
                WEDNESDAY_BIT + MONDAY_BIT + TUESDAY_BIT + THURSDAY_BIT + FRIDAY_BIT -> "周一到周五"
                TUESDAY_BIT + WEDNESDAY_BIT + THURSDAY_BIT + FRIDAY_BIT + SATURDAY_BIT + SUNDAY_BIT -> "周二到周日"
                EVERYDAY_BIT -> "每天"
                else -> getSelectedDaysString(days)
            }
    }


    /**
     * Appends the name of each set bit in Monday-first order, so 5 gives "周一 周三". A mask of 0
     * gives an empty string.
     */
    private fun getSelectedDaysString(days: Int): String {
        var string = ""
        for ((index, bit) in dayBits.withIndex()) {
            if (days and bit != 0) {
                string += weekDays[index] + " "
            }
        }

        return string.trim().trimEnd(' ')
    }

    /**
     * Returns the delay as readable text, or an empty string when nothing was scheduled. Each
     * delay subtracts the current second so the alarm fires at the start of its minute. At
     * 08:20:15 with an alarm at 08:30, the delay is 10 minutes, or 600 - 15 = 585 seconds.
     */
    fun scheduleNextAlarm(alarm: Alarm, showToast: Boolean): String {
        val calendar = Calendar.getInstance()
        // This setting does not change the DAY_OF_WEEK values that are mapped below.
        calendar.firstDayOfWeek = Calendar.MONDAY
        val currentMinutes = getCurrentDayMinutes()
        if (alarm.days == TODAY_BIT) {
            // A time that is not later than the current minute rings at that time tomorrow.
            val minutes = if (alarm.timeInMinutes - currentMinutes > 0) alarm.timeInMinutes - currentMinutes else alarm.timeInMinutes - currentMinutes + DAY_MINUTES
            setupAlarmClock(alarm, minutes * 60 - calendar.get(Calendar.SECOND))
            val timeString = formatMinutesToTimeString(minutes)
            if (showToast) {
                Toast.makeText(ZSDCGJMyApplication.context, "重复闹钟，${timeString}后再次响铃", Toast.LENGTH_LONG).show()
            }
            return timeString
        } else if (alarm.days == TOMORROW_BIT) {
            // Tomorrow always adds a whole day, even when the time has not yet come today. At
            // 08:00, an alarm at 09:00 is 60 + 1440 = 1500 minutes away.
            val minutes = alarm.timeInMinutes - currentMinutes + DAY_MINUTES
            setupAlarmClock(alarm, minutes * 60 - calendar.get(Calendar.SECOND))
            val timeString = formatMinutesToTimeString(minutes)
            if (showToast) {
                Toast.makeText(ZSDCGJMyApplication.context, "重复闹钟，${timeString}后再次响铃", Toast.LENGTH_LONG).show()
            }
            return timeString
        } else {
            // There are eight passes (i from 0 to 7), so today's weekday is reached again a week
            // later when its time has already passed.
            for (i in 0..7) {
                // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. Adding 5 and taking the result
                // mod 7 maps Monday (2) to 0 and Sunday (1) to 6, matching the dayBits index.
                val currentDay = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7
                // On day 0 only a time strictly later than now counts. A Monday-only alarm at
                // 08:00, checked on Monday at 09:00, is found at i = 7: 480 - 540 + 7 * 1440 =
                // 10020 minutes.
                if (alarm.days and dayBits[currentDay] != 0 && (alarm.timeInMinutes > currentMinutes || i > 0)) {
                    val minutes = alarm.timeInMinutes - currentMinutes + i * DAY_MINUTES
                    setupAlarmClock(alarm, minutes * 60 - calendar.get(Calendar.SECOND))
                    val timeString = formatMinutesToTimeString(minutes)
                    if (showToast) {
                        Toast.makeText(
                            ZSDCGJMyApplication.context,
                            "重复闹钟，${timeString}后再次响铃",
                            Toast.LENGTH_LONG
                        ).show()
                    }

                    return timeString
                }
                // Moves to the next weekday. Adding a day does not change the seconds field that
                // is read above.
                calendar.add(Calendar.DAY_OF_MONTH, 1)
            }
        }
        // Reached when the mask has no weekday bit, for example 0.
        return ""
    }

    /**
     * Matching uses the receiver and the request code alarm.id, not the extras, so the rebuilt
     * PendingIntent finds the earlier registration.
     */
    fun cancelAlarmClock(alarm: Alarm) {
        val alarmManager = ZSDCGJMyApplication.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(getAlarmIntent(alarm))
    }

    /**
     * triggerInSeconds * 1000 is computed as an Int. The delays from scheduleNextAlarm are at most
     * about eight days, or 691,200,000 ms, which stays below Int.MAX_VALUE. Registering the same
     * PendingIntent again replaces the earlier trigger.
     */
    fun setupAlarmClock(alarm: Alarm, triggerInSeconds: Int) {
        val alarmManager = (ZSDCGJMyApplication.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        AlarmManagerCompat.setAlarmClock(alarmManager, System.currentTimeMillis() + triggerInSeconds * 1000, getOpenAlarmTabIntent(), getAlarmIntent(alarm))
    }

    // 打开主界面
    fun getOpenAlarmTabIntent(): PendingIntent {
        // A fixed request code with FLAG_UPDATE_CURRENT means every alarm shares one show intent,
        // which opens the alarm tab.
        val intent = Intent(ZSDCGJMyApplication.context, MainActivity::class.java)
        intent.putExtra(OPEN_TAB, TAB_ALARM)
        return PendingIntent.getActivity(ZSDCGJMyApplication.context, OPEN_ALARMS_TAB_INTENT_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    fun getAlarmIntent(alarm: Alarm): PendingIntent {
        val intent = Intent(ZSDCGJMyApplication.context, AlarmReceiver::class.java)
        intent.putExtra(ALARM_ID, alarm.id)
        // Using alarm.id as the request code gives each alarm its own PendingIntent, so scheduling
        // one alarm does not replace another.
        return PendingIntent.getBroadcast(ZSDCGJMyApplication.context, alarm.id, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Gives minutes since local midnight, from 0 to 1439, in the same unit as alarm.timeInMinutes.
     */
    fun getCurrentDayMinutes(): Int {
        val currentTime = Calendar.getInstance()
        return currentTime.get(Calendar.HOUR_OF_DAY) * 60 + currentTime.get(Calendar.MINUTE)
    }

    fun formatMinutesToTimeString(totalMinutes: Int): String {
        return formatSecondsToTimeString(totalMinutes * 60)
    }

    /**
     * Zero parts are left out. 90061 seconds becomes one day, one hour, one minute and one second.
     * Zero or negative input leaves every part at 0 or below, so the zero-minutes plural is
     * returned instead.
     */
    fun formatSecondsToTimeString(totalSeconds: Int): String {
        val days = totalSeconds / DAY_SECONDS
        val hours = totalSeconds % DAY_SECONDS / HOUR_SECONDS
        val minutes = totalSeconds % HOUR_SECONDS / MINUTE_SECONDS
        val seconds = totalSeconds % MINUTE_SECONDS
        val timesString = StringBuilder()
        if (days > 0) {
            timesString.append(ZSDCGJMyApplication.context.resources.getQuantityString(R.plurals.days, days, days))
        }
        if (hours > 0) {
            timesString.append(ZSDCGJMyApplication.context.resources.getQuantityString(R.plurals.hours, hours, hours))
        }
        if (minutes > 0) {
            timesString.append(ZSDCGJMyApplication.context.resources.getQuantityString(R.plurals.minutes, minutes, minutes))
        }
        if (seconds > 0) {
            timesString.append(ZSDCGJMyApplication.context.resources.getQuantityString(R.plurals.seconds, seconds, seconds))
        }

        var result = timesString.toString().trim()
        if (result.isEmpty()) {
            result = ZSDCGJMyApplication.context.resources.getQuantityString(R.plurals.minutes, 0, 0)
        }

        return result
    }

    /**
     * nextAlarmClock is the system's next alarm clock, which need not belong to this app. The
     * weekday comes from the local calendar. The time is UTC millis shifted by the zone offset,
     * using today's daylight-saving state rather than the state at the trigger time.
     */
    fun getNextAlarm(): String {
        val myAlarmManager = (ZSDCGJMyApplication.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val alarm = myAlarmManager.nextAlarmClock
        if (alarm != null) {
            val alarmTime = alarm.triggerTime
            val calendar = Calendar.getInstance()
            val daylightTime = TimeZone.getDefault().inDaylightTime(Date()) && TimeZone.getDefault().dstSavings != 0
            val zone = TimeZone.getDefault().rawOffset + if (daylightTime) TimeZone.getDefault().dstSavings else 0
            calendar.timeInMillis = alarmTime
            val day = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7
            return weekDays[day] + " " + TimeUtils.getFormattedTime(((alarmTime + zone) / 1000).toInt())
        } else {
            return ""
        }
    }

    /**
     * One-shot alarms for today whose minute has already arrived are skipped, so they are not
     * moved to tomorrow. All other enabled alarms are registered again without a toast.
     */
    fun rescheduleEnabledAlarms() {
        AlarmClockUtils.getAlarmList().filter { it.isEnabled }.forEach {
            if (it.days != TODAY_BIT || it.timeInMinutes > getCurrentDayMinutes()) {
                scheduleNextAlarm(it, false)
            }
        }
    }

    fun getProperDayDrawable(context: Context, enabled: Boolean): Drawable {
        // Picks the day toggle background for the selected or unselected state.
        val backgroundResource = if (enabled) R.drawable.btn_67ce67_11 else R.drawable.btn_19191a_11
        return context.resources.getDrawable(backgroundResource)
    }

    fun addBit(oldBits: Int, bit: Int) = oldBits or bit

    /**
     * OR sets the bit first, so subtracting it clears exactly that bit; the result equals oldBits
     * and bit.inv(). With 5, removing 4 gives 5 - 4 = 1, and removing 2 gives 7 - 2 = 5.
     */
    fun removeBit(oldBits: Int, bit: Int) = addBit(oldBits, bit) - bit

    fun getSecondsToMillis(seconds: Int) = TimeUnit.SECONDS.toMillis(seconds.toLong())

    fun hideNotification(id: Int) {
        (ZSDCGJMyApplication.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(id)
    }

    /**
     * The state is wrapped in StateWrapper and serialised with getGson. getTimerState must read it
     * back with the same Gson setup.
     */
    fun setTimerState(timerState: TimerState) {
        MmkvUtil.set("timer_state", getGson().toJson(StateWrapper(timerState)))
    }

    fun getTimerState(): TimerState {
        val timer = MmkvUtil.getString("timer_state")
        // A missing or empty entry means no timer, so Idle is returned.
        return if (TextUtils.isEmpty(timer)) {
            TimerState.Idle
        } else {
            getGson().fromJson(timer, StateWrapper::class.java).state
        }
    }
    fun getAlarmId(): Int {
        return MmkvUtil.getInt(ALARM_ID, 0)
    }

    fun setAlarmId(id: Int) {
        MmkvUtil.setInt(ALARM_ID, id)
    }

    fun getTimerLabelId(): Int {
        // Returns 3 when no label id has been stored.
        return MmkvUtil.getInt("timer_label_id", 3)
    }

    fun setTimerLabelId(id: Int) {
        MmkvUtil.setInt("timer_label_id", id)
    }

    fun getTimerSeconds(): Int {
        return MmkvUtil.getInt("timer_seconds", 0)
    }

    fun setTimerSeconds(seconds: Int) {
        MmkvUtil.setInt("timer_seconds", seconds)
    }

    fun getAlarmLastConfig(): Alarm? {
        // Plain Gson returns null for empty input, so callers must handle a null result.
        return  Gson().fromJson(MmkvUtil.getString("alarm_last_config"),Alarm::class.java)
    }

    fun setAlarmLastConfig(alarm:Alarm) {
         MmkvUtil.set("alarm_last_config",Gson().toJson(alarm))
    }

    fun setStyle(style: Int) {
        MmkvUtil.setInt("alarm_style", style)
    }
    fun getStyle(): Int {
        return MmkvUtil.getInt("alarm_style", 0)
    }

    fun setEarphone(earphone: Int) {
        MmkvUtil.setInt("alarm_earphone", earphone)
    }
    fun getEarphone(): Int {
        return MmkvUtil.getInt("alarm_earphone", 0)
    }
    /**
     * Reports whether the device is interactive, using the deprecated PowerManager property.
     */
    fun isScreenOn():Boolean{
        val pm = ZSDCGJMyApplication.context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return pm.isScreenOn
    }

    /**
     * This flag is only ever set to true. Nothing in this object resets it.
     */
    fun setTimerRun()  {
        MmkvUtil.set("timer_delete_run",true)
    }
    fun getTimerRun(): Boolean {
        return MmkvUtil.getBoolean("timer_delete_run")

    }
    /**
     * Like the flag above, this one is only set to true here.
     */
    fun setTimerRead()  {
        MmkvUtil.set("timer_delete_read",true)
    }
    fun getTimerRead(): Boolean {
        return MmkvUtil.getBoolean("timer_delete_read")
    }

    /**
     * Unlike the two flags above, this one can be set back to false.
     */
    fun setTimerEnd(isEnd: Boolean) {
        MmkvUtil.set("timer_end", isEnd)
    }

    fun getTimerEnd(): Boolean {
        return MmkvUtil.getBoolean("timer_end")
    }
}
