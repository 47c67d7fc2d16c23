/*
 * Checks MainActivity's four-tab frame: which fragment in fl_container is visible, and the
 * selected state and accent color of the tabs. It also covers fragment restoration after recreate,
 * double-back exit, and the mode and cooling tabs reacting to MMKV values, EventBus messages and
 * battery readings. Further tests cover the mode tab's low-power and timing controls and confirm
 * that ManageSpaceActivity is the app's manage-space screen. Each test builds on AppRun's home()
 * and its battery helpers.
 */
package com.rs.palmbattery.butler

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.rs.palmbattery.butler.bean.ZSDCGJMessageWrap
import com.rs.palmbattery.butler.ui.ManageSpaceActivity
import com.rs.palmbattery.butler.ui.alarm.alarmclock.AlarmClockJkFragment
import com.rs.palmbattery.butler.ui.home.ZSDCGJNewHomeFragment
import com.rs.palmbattery.butler.ui.mode.ZSDCGJModefragment
import com.rs.palmbattery.butler.ui.phonecool.ZSDCGJPhoneCoolingFragment
import com.rs.palmbattery.butler.util.MmkvUtil
import com.shawnlin.numberpicker.NumberPicker
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class FrameTest : AppRun() {
    private val tabs = listOf(R.id.ll_one, R.id.ll_two, R.id.ll_three, R.id.ll_four)
    private val labels = listOf(R.id.tv_one, R.id.tv_two, R.id.tv_three, R.id.tv_four)

    /**
     * Fragments hosted in the tab container, hidden ones included.
     */
    private fun screens() = main.supportFragmentManager.fragments.filter { it.id == R.id.fl_container }

    private fun tab(i: Int) {
        main.findViewById<View>(tabs[i]).performClick()
        idle()
    }

    private fun check(i: Int, cls: Class<*>) {
        // Exactly one container fragment is shown, and only tab i is selected and drawn in the
        // accent color.
        assertEquals(listOf(cls), screens().filter { !it.isHidden }.map { it.javaClass })
        val accent = main.getColor(R.color.colorAccent)
        for (k in 0..3) {
            assertEquals(k == i, main.findViewById<View>(tabs[k]).isSelected)
            assertEquals(k == i, main.findViewById<TextView>(labels[k]).currentTextColor == accent)
        }
    }

    @Test
    fun tabs() {
        home()
        check(0, ZSDCGJNewHomeFragment::class.java)
        val cls = listOf(ZSDCGJModefragment::class.java, ZSDCGJPhoneCoolingFragment::class.java,
            AlarmClockJkFragment::class.java, ZSDCGJNewHomeFragment::class.java)
        // k % 4 visits tabs 1, 2, 3 and then 0. Each tab is clicked twice, so reselecting the
        // shown tab must leave the state unchanged.
        for (k in 1..4) {
            tab(k % 4)
            check(k % 4, cls[k - 1])
            tab(k % 4)
            check(k % 4, cls[k - 1])
        }
        // Each tab's fragment is created once and then kept, giving four.
        assertEquals(4, screens().size)
    }

    @Test
    fun recreatedStartsOnHomeAndShowsRestoredTabs() {
        MmkvUtil.set("mode_type", 1)
        home()
        tab(1)
        tab(2)
        // After recreate, the frame is back on home even though tab 2 was showing.
        ctl.recreate()
        idle()
        check(0, ZSDCGJNewHomeFragment::class.java)
        tab(1)
        check(1, ZSDCGJModefragment::class.java)
        assertEquals("省电模式", main.window.decorView.t(R.id.tv_mode))
        // Home plus the restored mode and cooling fragments make three; the alarm tab was never
        // opened.
        assertEquals(3, screens().size)
    }

    @Test
    fun backTwiceWithinTwoSecondsExits() {
        home()
        // The first back shows the exit toast. After 2.1 s of real time, the next back counts as a
        // first press and toasts again. An immediate third back exits without a toast.
        main.onBackPressed()
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        Thread.sleep(2100)
        main.onBackPressed()
        assertEquals(2, ShadowToast.shownToastCount())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
        assertEquals(2, ShadowToast.shownToastCount())
    }

    @Test
    fun modeAndCoolingTabs() {
        MmkvUtil.set("mode_type", 1)
        home()
        reading(45, tem = 312)
        tab(1)
        val root = main.window.decorView
        assertEquals("省电模式", root.t(R.id.tv_mode))
        MmkvUtil.set("mode_type", 2)
        // update_mode makes the mode tab read mode_type again.
        EventBus.getDefault().post(ZSDCGJMessageWrap.getInstance("update_mode"))
        idle()
        assertEquals("超级省电模式", root.t(R.id.tv_mode))
        tab(2)
        // Temperature 312 from the earlier reading shows as 31.2°C.
        assertEquals("31.2°C", root.t(R.id.tv_temperature))
        reading(46, tem = 405)
        tab(0)
        tab(2)
        // The new reading of 405 is checked after leaving the tab and coming back.
        assertEquals("40.5°C", root.t(R.id.tv_temperature))
    }

    @Test
    fun modeTabSetsTheRules() {
        home()
        reading(15)
        tab(1)
        val root = main.window.decorView
        fun tap(v: View, id: Int) = v.findViewById<View>(id).performClick().also { idle() }
        val percent = root.findViewById<EditText>(R.id.et_low_power_value)
        // Turning on the low-power switch fills in 20 as the threshold.
        tap(root, R.id.sw_low_power)
        assertEquals("20", percent.text.toString())
        percent.setText("")
        percent.setText("150")
        // After 150 is typed the stored threshold is still 20.
        assertEquals(20, MmkvUtil.getInt("low_power_saving_value"))
        percent.setText("30")
        percent.setText("20")
        tap(root, R.id.tv_low_replac_mode)
        tap(root, R.id.tv_low_replac_mode)
        // With the level at 15, under the 20 threshold, the shown mode becomes super saving after
        // two taps on the replace option.
        assertEquals("超级省电模式", root.t(R.id.tv_mode))
        reading(60)
        // Rising to 60 brings back the smart mode.
        assertEquals("智能模式", root.t(R.id.tv_mode))
        tap(root, R.id.sw_timing)
        // Turning on the timing switch stores a default window from 22:00 to 07:00.
        assertEquals(listOf("22:00", "07:00"), listOf("timing_start_time", "timing_end_time").map { MmkvUtil.getString(it) })
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // The window starts at the current hour and ends an hour later, so now falls inside it;
        // the end wraps from 23 to 0.
        for ((id, h) in listOf(R.id.tv_timing_start to hour, R.id.tv_timing_end to (hour + 1) % 24)) {
            tap(root, id)
            val dialog = ShadowDialog.getLatestDialog().window!!.decorView
            dialog.findViewById<NumberPicker>(R.id.my_time_picker_hours).value = h
            dialog.findViewById<NumberPicker>(R.id.my_time_picker_minutes).value = 0
            tap(dialog, R.id.iv_sure)
        }
        assertEquals(String.format("%02d:00", hour), MmkvUtil.getString("timing_start_time"))
        tap(root, R.id.tv_timing_in_mode)
        // With now inside the window, tapping the in-mode option switches the shown mode to power
        // saving.
        assertEquals("省电模式", root.t(R.id.tv_mode))
    }

    @Test
    fun manageSpaceScreen() {
        val screen = Robolectric.buildActivity(ManageSpaceActivity::class.java).setup().get()
        val app = screen.packageManager.getApplicationInfo(screen.packageName, 0)
        // The package manager reports this activity as the app's manage-space activity.
        assertEquals(ManageSpaceActivity::class.java.name, app.manageSpaceActivityName)
        val layout = screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        assertEquals("管理空间", (layout.getChildAt(0) as TextView).text)
    }
}
