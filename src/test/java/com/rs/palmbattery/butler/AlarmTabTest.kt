/*
 * Drives the alarm tab of MainActivity end to end: it adds alarms through the time dialog,
 * toggles, renames, deletes and sets repeat days. It then checks both the row texts and the next
 * alarm held by Robolectric's AlarmManager. alarmTab must run before row, texts or add, because it
 * sets root and rv and pins local time to 10:00. Every tap idles the main looper so dialogs and
 * list updates settle before the next read. tearDown restores the default time zone that
 * pinTimeOfDay replaces.
 */
package com.rs.palmbattery.butler

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rs.palmbattery.butler.ui.MainActivity
import com.rs.palmbattery.butler.ui.alarm.alarmclock.bean.Alarm
import com.rs.palmbattery.butler.ui.alarm.util.AlarmClockUtils
import com.rs.palmbattery.butler.ui.alarm.util.Config
import com.shawnlin.numberpicker.NumberPicker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class AlarmTabTest {
    /**
     * Saved at construction so tearDown can undo the zone that pinTimeOfDay installs.
     */
    private val tz = TimeZone.getDefault()

    @After
    fun tearDown() {
        TimeZone.setDefault(tz)
        stopKoin()
    }

    private fun tap(v: View, id: Int) {
        v.findViewById<View>(id).performClick()
        // Idling runs queued main-looper work, such as showing dialogs and rebinding rows, before
        // the screen is read.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The view tree of the most recently shown dialog, where its pickers and buttons are looked
     * up.
     */
    private fun dialog() = ShadowDialog.getLatestDialog().window!!.decorView

    private lateinit var root: View
    private lateinit var rv: RecyclerView

    /** MainActivity on the alarm tab at 10:00 local time; gives the real time. */
    private fun alarmTab(): Long {
        val act = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Time is pinned after the activity is set up. The returned real time is the base that
        // nextTriggerSeconds measures from.
        val now = pinTimeOfDay(600)
        root = act.window.decorView
        tap(root, R.id.ll_four)
        rv = act.findViewById(R.id.rv_alarm)
        return now
    }

    /**
     * Forces a layout so the first row's view holder exists. Returns null when the list is empty,
     * which the delete check relies on.
     */
    private fun row(): View? {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return rv.findViewHolderForAdapterPosition(0)?.itemView
    }

    private fun texts(vararg ids: Int) = ids.map { row()!!.findViewById<TextView>(it).text.toString() }

    /**
     * Picks the hour with minute 0 and confirms. The dialog is fetched again at each step as the
     * latest shown one.
     */
    private fun add(hour: Int) {
        tap(root, R.id.tv_add)
        dialog().findViewById<NumberPicker>(R.id.my_time_picker_hours).value = hour
        dialog().findViewById<NumberPicker>(R.id.my_time_picker_minutes).value = 0
        tap(dialog(), R.id.iv_sure)
    }

    @Test
    fun addSwitchRenameDelete() {
        val now = alarmTab()
        add(12)
        // From the pinned 10:00, 12:00 is 2 hours ahead, so the scheduled trigger is 7200 seconds
        // away.
        assertEquals(listOf("12:00", "无重复", "2小时后响铃"), texts(R.id.tv_time, R.id.tv_week, R.id.tv_open_time))
        assertEquals(7200L, nextTriggerSeconds(now))
        // Switching the alarm off shows the not-on text and leaves nothing scheduled; switching it
        // on again restores the 7200 s trigger.
        tap(row()!!, R.id.cb_switch)
        assertEquals(listOf("未开启"), texts(R.id.tv_open_time))
        assertNull(nextTriggerSeconds(now))
        tap(row()!!, R.id.cb_switch)
        assertEquals(7200L, nextTriggerSeconds(now))
        tap(row()!!, R.id.tv_alarm_title)
        dialog().findViewById<EditText>(R.id.et_name).setText("起床")
        tap(dialog(), R.id.tv_complete)
        // The first alarm added gets id 1, which the label lookup uses.
        assertEquals("起床", AlarmClockUtils.getAlarmWithId(1)!!.label)
        assertEquals(listOf("起床"), texts(R.id.tv_alarm_title))
        // A long press opens the delete confirmation, and tv_sure_city confirms it, leaving no row
        // and no scheduled alarm.
        row()!!.performLongClick()
        tap(dialog(), R.id.tv_sure_city)
        assertNull(row())
        assertNull(nextTriggerSeconds(now))
        // 09:00 has passed, so the new alarm rings tomorrow
        add(9)
        assertEquals(Config.TOMORROW_BIT, AlarmClockUtils.getAlarmWithId(2)!!.days)
        assertEquals(listOf("23小时后响铃"), texts(R.id.tv_open_time))
        // 82800 s is 23 hours, from 10:00 today to 09:00 tomorrow.
        assertEquals(82800L, nextTriggerSeconds(now))
    }

    @Test
    fun switchOnIsUndoneForUnknownDays() {
        // Days 0 matches no day bit. The alarm is stored switched off at 720 minutes, so tapping
        // the switch on is reverted and the row keeps the not-on text.
        AlarmClockUtils.addAlarm(Alarm(0, 720, 0, false, "", "", "", 100, 5))
        alarmTab()
        tap(row()!!, R.id.cb_switch)
        assertEquals(listOf("未开启"), texts(R.id.tv_open_time))
    }

    @Test
    fun repeatDays() {
        val now = alarmTab()
        add(12)
        // Opens the repeat dialog by clicking the row, taps day chips by child index (0 to 4 give
        // Monday to Friday), then presses the given button.
        fun pick(vararg days: Int, button: Int = R.id.tv_complete) {
            row()!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val chips = dialog().findViewById<LinearLayout>(R.id.ll_days)
            for (d in days) chips.getChildAt(d).performClick()
            tap(dialog(), button)
        }
        // Cancelling leaves the days at TODAY_BIT even though a chip was tapped.
        pick(5, button = R.id.tv_cancel)
        assertEquals(Config.TODAY_BIT, AlarmClockUtils.getAlarmWithId(1)!!.days)
        pick(0, 1, 2, 3, 4)
        // days ahead to the next Monday to Friday, today's 12:00 still counting
        val dow = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7
        // On a weekday, 12:00 today is still ahead of 10:00, so the wait is 0 days. Saturday (5)
        // waits 2 days and Sunday (6) waits 1.
        val ahead = if (dow < 5) 0 else 7 - dow
        assertEquals(listOf("周一到周五", (if (ahead > 0) "${ahead}天" else "") + "2小时后响铃"),
            texts(R.id.tv_week, R.id.tv_open_time))
        assertEquals(ahead * 86400L + 7200, nextTriggerSeconds(now))
        // a chosen chip starts on, so tapping it turns it off
        pick(0, 1, 2, 3, 4)
        assertEquals(listOf("无重复", "2小时后响铃"), texts(R.id.tv_week, R.id.tv_open_time))
        // Clearing every chip falls back to TODAY_BIT, not 0, so the alarm rings once today.
        assertEquals(Config.TODAY_BIT, AlarmClockUtils.getAlarmWithId(1)!!.days)
        assertEquals(7200L, nextTriggerSeconds(now))
    }
}
