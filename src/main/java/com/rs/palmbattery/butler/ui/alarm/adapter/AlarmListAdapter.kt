/*
 * Binds each Alarm to an item_alarm row: it splits the minute-of-day into hour and minute for the
 * text and the CirclePicker angle, and fills and colours the status text by whether the alarm is
 * enabled. Switch clicks change the Alarm in place and hand it to the ToggleAlarmInterface given
 * to the constructor, which does the scheduling. The adapter only uses days to decide whether the
 * change is passed on, saved through AlarmClockUtils first, or undone.
 */
package com.rs.palmbattery.butler.ui.alarm.adapter

import android.graphics.Color
import android.view.View
import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rs.palmbattery.butler.R
import com.rs.palmbattery.butler.ui.alarm.alarmclock.bean.Alarm
import com.rs.palmbattery.butler.ui.alarm.alarmclock.interfaces.ToggleAlarmInterface
import com.rs.palmbattery.butler.ui.alarm.jkalarmclock.widget.CirclePicker
import com.rs.palmbattery.butler.ui.alarm.util.AlarmClockUtils
import com.rs.palmbattery.butler.ui.alarm.util.Config
import com.rs.palmbattery.butler.ui.alarm.util.TimeUtils

class AlarmListAdapter(val toggleAlarmInterface: ToggleAlarmInterface) :
    BaseQuickAdapter<Alarm, BaseViewHolder>(R.layout.item_alarm) {

    override fun convert(holder: BaseViewHolder, item: Alarm) {
        holder.setText(R.id.tv_alarm_title, item.label)
        // timeInMinutes becomes seconds and is split back out, and the modulo wraps values past a
        // day: 450 gives 27000 s, hour 7, minute 30, shown as "07:30", while 1500 gives hour 1.
        val alarmTime = item.timeInMinutes * 60
        val hour = alarmTime / 3600 % 24
        val minute = alarmTime / 60 % 60
        holder.getView<CirclePicker>(R.id.circlePicker)
            .setInitialTime(TimeUtils.getFloatAngle(hour, minute))
        val time = String.format("%02d:%02d", hour, minute)
        holder.setText(R.id.tv_time, time)
        // Enabled rows show the selected days and a countdown text from Config.scheduleNextAlarm,
        // called with false. Disabled rows hide the day line and grey out all their text.
        if (item.isEnabled) {
            holder.setVisible(R.id.tv_week,true)
            holder.setText(R.id.tv_week,Config.getAlarmSelectedDaysString(item.days))
            holder.setTextColor(R.id.tv_alarm_title, Color.parseColor("#333333"))
            holder.setTextColor(R.id.tv_time, Color.parseColor("#999999"))
            holder.setTextColor(R.id.tv_open_time, Color.parseColor("#999999"))
            // A TODAY_BIT alarm whose time is not later than the current minute of the day shows
            // "already rang" instead of a countdown.
            if (item.days==Config.TODAY_BIT){
                if (item.timeInMinutes <= Config.getCurrentDayMinutes()){
                    holder.setText(R.id.tv_open_time,"已经响铃")
                }else{
                    holder.setText(R.id.tv_open_time,Config.scheduleNextAlarm(item,false)+"后响铃")
                }
            }else{
                holder.setText(R.id.tv_open_time,Config.scheduleNextAlarm(item,false)+"后响铃")
            }
        } else {
            holder.setGone(R.id.tv_week,true)
            holder.setText(R.id.tv_open_time,"未开启")
            holder.setTextColor(R.id.tv_alarm_title, Color.parseColor("#999999"))
            holder.setTextColor(R.id.tv_time, Color.parseColor("#999999"))
            holder.setTextColor(R.id.tv_open_time, Color.parseColor("#999999"))
        }
        // The switch state is reset from the item on every bind and its listener replaced, because
        // holders are reused for other alarms.
        val cbAlarm = holder.getView<CheckBox>(R.id.cb_switch)
        cbAlarm.isChecked = item.isEnabled
        cbAlarm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                notifyDataSetChanged()
                item.isEnabled = cbAlarm.isChecked
                // Any positive days value is passed straight on, so the TODAY_BIT and TOMORROW_BIT
                // branches below run only when days is zero or negative.
                if (item.days>0){
                    toggleAlarmInterface.alarmToggled(item)
                }else if (item.days==Config.TODAY_BIT){
                    if (item.timeInMinutes <= Config.getCurrentDayMinutes()){
                        // A TODAY_BIT alarm whose time has passed becomes TOMORROW_BIT and is saved
                        // before toggling.
                        item.days=Config.TOMORROW_BIT
                    }
                    AlarmClockUtils.updateAlarm(item)
                    toggleAlarmInterface.alarmToggled(item)
                }else if (item.days==Config.TOMORROW_BIT){
                    toggleAlarmInterface.alarmToggled(item)
                }else{
                    // For any other days value, switching on is reverted at once and the item
                    // stays disabled, while switching off is still passed on.
                    if (cbAlarm.isChecked){
                        cbAlarm.isChecked=false
                        item.isEnabled=false
                    }else{
                        toggleAlarmInterface.alarmToggled(item)
                    }
                }
            }
        })
    }
}
