/*
 * Keeps the list showing what AlarmClockUtils stores: each action edits an Alarm, saves it through
 * AlarmClockUtils and schedules or cancels it through Config, then refresh reloads every row from
 * storage. Row taps open the repeat dialog, title taps rename, long presses delete, and the
 * adapter gets this fragment as its ToggleAlarmInterface.
 */
package com.rs.palmbattery.butler.ui.alarm.alarmclock

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rs.palmbattery.butler.R
import com.rs.palmbattery.butler.ui.alarm.adapter.AlarmListAdapter
import com.rs.palmbattery.butler.ui.alarm.alarmclock.bean.Alarm
import com.rs.palmbattery.butler.ui.alarm.alarmclock.interfaces.ToggleAlarmInterface
import com.rs.palmbattery.butler.ui.alarm.dialog.DeleteReminderDialog
import com.rs.palmbattery.butler.ui.alarm.dialog.EditAlarmNameDialog
import com.rs.palmbattery.butler.ui.alarm.dialog.RepeatDaysDialog
import com.rs.palmbattery.butler.ui.alarm.dialog.TimeSelectHourDialog
import com.rs.palmbattery.butler.ui.alarm.util.AlarmClockUtils
import com.rs.palmbattery.butler.ui.alarm.util.Config
import com.rs.palmbattery.butler.ui.base.BaseFragment

/**
 * The alarm tab: lists the stored alarms; adds, switches, renames and deletes them, and sets their
 * repeat days.
 */
class AlarmClockJkFragment : BaseFragment(), ToggleAlarmInterface {

    private val adapter = AlarmListAdapter(this)

    override fun initView() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rv_alarm)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
        // Only registered child views raise child clicks, so a title tap renames while the rest of
        // the row opens the repeat days.
        adapter.addChildClickViewIds(R.id.tv_alarm_title)
        adapter.setOnItemChildClickListener { _, _, position -> rename(adapter.getItem(position)) }
        adapter.setOnItemClickListener { _, _, position -> repeat(adapter.getItem(position)) }
        // Returning true consumes the long press, so no ordinary click follows it.
        adapter.setOnItemLongClickListener { _, _, position ->
            delete(adapter.getItem(position))
            true
        }
        requireView().findViewById<android.view.View>(R.id.tv_add).setOnClickListener { add() }
    }

    override fun initData() {
        refresh()
    }

    private fun refresh() {
        // The adapter always gets a fresh list read from storage, so a change shows only once it
        // has been saved before this call.
        adapter.setList(AlarmClockUtils.getAlarmList())
    }

    override fun alarmToggled(alarm: Alarm) {
        // Disabling cancels the pending alarm; enabling schedules the next one. The flag is stored
        // either way.
        if (alarm.isEnabled) Config.scheduleNextAlarm(alarm, true) else Config.cancelAlarmClock(alarm)
        AlarmClockUtils.updateAlarm(alarm)
        refresh()
    }

    /** A new one-shot alarm: today when its time is still ahead, else tomorrow. */
    private fun add() {
        val alarm = Config.createNewAlarm()
        val dialog = TimeSelectHourDialog(requireContext(), alarm.timeInMinutes)
        dialog.setOnSelectButtonListener(object : TimeSelectHourDialog.OnSelectButtonListener {
            override fun sure(minutes: Int) {
                alarm.timeInMinutes = minutes
                alarm.days = oneShotDays(minutes)
                // Stored first, so addAlarm has given the alarm its id before Config schedules it.
                AlarmClockUtils.addAlarm(alarm)
                Config.scheduleNextAlarm(alarm, true)
                refresh()
            }
        })
        dialog.show()
    }

    /**
     * Compares with Config.getCurrentDayMinutes(): if that returns 540, a time of 600 gives
     * TODAY_BIT, while 540 or 510 give TOMORROW_BIT, an equal time counting as passed.
     */
    private fun oneShotDays(minutes: Int) =
        if (minutes > Config.getCurrentDayMinutes()) Config.TODAY_BIT else Config.TOMORROW_BIT

    /** Weekly on the chosen days; with none, one-shot again as a new alarm would be. */
    private fun repeat(alarm: Alarm) {
        val dialog = RepeatDaysDialog(requireContext(), alarm.days)
        dialog.setOnSelectButtonListener(object : RepeatDaysDialog.OnSelectButtonListener {
            override fun sure(days: Int) {
                // An empty mask (0) falls back to a one-shot day, so days is never stored as 0.
                alarm.days = if (days > 0) days else oneShotDays(alarm.timeInMinutes)
                AlarmClockUtils.updateAlarm(alarm)
                // A disabled alarm keeps the new days but stays unscheduled until switched on.
                if (alarm.isEnabled) Config.scheduleNextAlarm(alarm, true)
                refresh()
            }
        })
        dialog.show()
    }

    private fun rename(alarm: Alarm) {
        val dialog = EditAlarmNameDialog(requireContext(), alarm.label)
        dialog.setOnSelectButtonListener(object : EditAlarmNameDialog.OnSelectButtonListener {
            override fun sure(text: String) {
                // A blank name is ignored and the old label kept.
                if (text.isBlank()) return
                alarm.label = text
                AlarmClockUtils.updateAlarm(alarm)
                refresh()
            }
        })
        dialog.show()
    }

    private fun delete(alarm: Alarm) {
        val dialog = DeleteReminderDialog(requireActivity(), "确定删除这个闹钟吗？")
        dialog.setSuListen(object : DeleteReminderDialog.Linsten {
            override fun onClick() {
                // Cancelled before the record is deleted, so nothing stays scheduled for the
                // removed id.
                Config.cancelAlarmClock(alarm)
                AlarmClockUtils.deleteAlarm(alarm.id)
                refresh()
            }
        })
        dialog.show()
    }

    override fun setLayoutResId(): Int {
        return R.layout.fragment_alarm_clock
    }
}
