package com.rs.palmbattery.butler

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.rs.palmbattery.butler.bean.ZSDCGJMessageWrap
import com.rs.palmbattery.butler.ui.ManageSpaceActivity
import com.rs.palmbattery.butler.ui.alarm.alarmclock.AlarmClockJkFragment
import com.rs.palmbattery.butler.ui.home.ZSDCGJNewHomeFragment
import com.rs.palmbattery.butler.ui.mode.ZSDCGJModefragment
import com.rs.palmbattery.butler.ui.phonecool.ZSDCGJPhoneCoolingFragment
import com.rs.palmbattery.butler.util.MmkvUtil
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FrameTest : AppRun() {
    private val tabs = listOf(R.id.ll_one, R.id.ll_two, R.id.ll_three, R.id.ll_four)
    private val labels = listOf(R.id.tv_one, R.id.tv_two, R.id.tv_three, R.id.tv_four)

    private fun screens() = main.supportFragmentManager.fragments.filter { it.id == R.id.fl_container }

    private fun tab(i: Int) {
        main.findViewById<View>(tabs[i]).performClick()
        idle()
    }

    private fun check(i: Int, cls: Class<*>) {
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
        for (k in 1..4) {
            tab(k % 4)
            check(k % 4, cls[k - 1])
            tab(k % 4)
            check(k % 4, cls[k - 1])
        }
        assertEquals(4, screens().size)
    }

    @Test
    fun backTwiceWithinTwoSecondsExits() {
        home()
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
        EventBus.getDefault().post(ZSDCGJMessageWrap.getInstance("update_mode"))
        idle()
        assertEquals("超级省电模式", root.t(R.id.tv_mode))
        tab(2)
        assertEquals("31.2°C", root.t(R.id.tv_temperature))
        reading(46, tem = 405)
        tab(0)
        tab(2)
        assertEquals("40.5°C", root.t(R.id.tv_temperature))
    }

    @Test
    fun manageSpaceScreen() {
        val screen = Robolectric.buildActivity(ManageSpaceActivity::class.java).setup().get()
        val app = screen.packageManager.getApplicationInfo(screen.packageName, 0)
        assertEquals(ManageSpaceActivity::class.java.name, app.manageSpaceActivityName)
        val layout = screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        assertEquals("管理空间", (layout.getChildAt(0) as TextView).text)
    }
}
