/*
 * Defines AppRun, a base that builds MainActivity, sends sticky battery readings and tears both
 * down, and BatteryTest. BatteryTest checks the home battery display, the automatic power-mode
 * rules kept in MMKV, the charging screen, and the detection and protect screens. BatteryTest
 * registers itself on EventBus around each test and counts "update_mode" messages. Each mode check
 * therefore asserts both the stored mode_type and how many mode posts have happened so far.
 * Schedule windows and the detection start are written relative to the real clock.
 */
package com.rs.palmbattery.butler

import android.app.Application
import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.rs.palmbattery.butler.bean.ZSDCGJMessageWrap
import com.rs.palmbattery.butler.net.RetrofitClient
import com.rs.palmbattery.butler.ui.MainActivity
import com.rs.palmbattery.butler.ui.home.ZSDCGJChargingPowerActivity
import com.rs.palmbattery.butler.ui.home.ZSDCGJNewHomeFragment
import com.rs.palmbattery.butler.ui.home.ZSDCGJPowerOptimizationActivity
import com.rs.palmbattery.butler.ui.home.ZSDCGJPowerOptimizationFinishActivity
import com.rs.palmbattery.butler.ui.mine.ZSDCGJProtectActivity
import com.rs.palmbattery.butler.util.MmkvUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

abstract class AppRun {
    /**
     * Set by home(); end() tears it down only when initialized, so tests that never build the
     * activity are unaffected.
     */
    lateinit var ctl: ActivityController<MainActivity>
    val main get() = ctl.get()

    /**
     * Runs due main-looper tasks while moving the looper clock forward s seconds; with 0 it only
     * drains tasks that are already due.
     */
    fun idle(s: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s))

    /**
     * Each reading is sticky, so a receiver registered later still gets the latest one. Plugged 0
     * means on battery, and the temperature is in tenths (300 is 30.0 degrees).
     */
    fun reading(level: Int, plugged: Int = 0, tem: Int = 300) {
        ApplicationProvider.getApplicationContext<Application>().sendStickyBroadcast(
            Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, tem)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
        )
        idle()
    }

    fun home(): View {
        // Points the network client at port 1 on the loopback address, so the activity contacts no
        // remote host.
        RetrofitClient.baseUrl = "http://127.0.0.1:1/"
        ctl = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        // Returns the root view of the home fragment, where the battery views are looked up.
        return main.supportFragmentManager.fragments.first { it is ZSDCGJNewHomeFragment }.requireView()
    }

    fun View.t(id: Int) = findViewById<TextView>(id).text.toString()

    @After
    fun end() {
        // Pauses, stops and destroys the activity so its receivers and ViewModels are released
        // before the next test.
        if (::ctl.isInitialized) ctl.pause().stop().destroy()
        stopKoin()
    }
}

@RunWith(RobolectricTestRunner::class)
class BatteryTest : AppRun() {
    /**
     * Counts "update_mode" messages; the app posts one each time the mode changes.
     */
    private var posts = 0

    @Subscribe
    fun on(m: ZSDCGJMessageWrap) {
        if (m.message == "update_mode") posts++
    }

    @Before
    fun reg() = EventBus.getDefault().register(this)

    @After
    fun unreg() = EventBus.getDefault().unregister(this)

    /**
     * Stores a detection start min minutes in the past, in milliseconds.
     */
    private fun ago(min: Int) = MmkvUtil.set("start_detection_time", System.currentTimeMillis() - min * 60000L)

    /**
     * Formats the time min minutes from now as HH:mm. Negative values give earlier times, and
     * either direction may wrap past midnight.
     */
    private fun hm(min: Int) = SimpleDateFormat("HH:mm").format(Date(System.currentTimeMillis() + min * 60000L))

    private fun window(from: Int, to: Int) {
        MmkvUtil.set("timing_start_time", hm(from))
        MmkvUtil.set("timing_end_time", hm(to))
    }

    private fun mode(expected: Int, count: Int) {
        assertEquals(expected, MmkvUtil.getInt("mode_type"))
        assertEquals(count, posts)
    }

    /**
     * Pops the next activity that a started and checks its class, returning its intent for further
     * checks.
     */
    private fun started(a: android.app.Activity, cls: Class<*>): Intent {
        val i = shadowOf(a).nextStartedActivity
        assertEquals(cls.name, i.component!!.className)
        return i
    }

    @Test
    fun homeShowsPercentIconAndEstimate() {
        // The two readings differ in both detection age (16 vs 14 minutes) and level (45 vs 3),
        // and the icon, tip and estimate are checked for each.
        ago(16)
        val v = home()
        reading(45)
        assertEquals("45%", v.t(R.id.tv_electricity))
        val icon = v.findViewById<ImageView>(R.id.iv_electricity)
        assertEquals(R.mipmap.ic_battery_two, shadowOf(icon.drawable).createdFromResId)
        assertEquals("正在耗电,预计可用", v.t(R.id.tv_tip))
        // 7 h 30 min is 450 minutes at 45%, which matches 10 minutes per percent.
        assertEquals("7小时30分钟", v.t(R.id.tv_available_time))
        ago(14)
        reading(3)
        assertEquals(R.mipmap.ic_battery, shadowOf(icon.drawable).createdFromResId)
        assertEquals("最佳省电状态", v.t(R.id.tv_tip))
        assertEquals(View.GONE, v.findViewById<View>(R.id.tv_available_time).visibility)
    }

    @Test
    fun modeRules() {
        MmkvUtil.set("timimg_switch", true)
        MmkvUtil.set("timing_in_mode", 2)
        MmkvUtil.set("timing_out_mode", 1)
        // A window from an hour ago to an hour ahead contains now, so in-mode 2 applies; that
        // gives one post.
        window(-60, 60)
        home()
        reading(45)
        mode(2, 1)
        reading(44)
        // Same window, new reading: the mode stays and no post is added, so posts happen only on
        // change.
        mode(2, 1)
        window(60, 120)
        reading(43)
        // With the window moved to the future, out-mode 1 applies and the second post follows.
        mode(1, 2)
        // from 30 min ago to 60 min ago: past midnight, holding now
        window(-30, -60)
        // Mode 2 and a third post follow this message with no new battery reading.
        EventBus.getDefault().post(ZSDCGJMessageWrap.getInstance("update_mode_start"))
        mode(2, 3)
        MmkvUtil.set("timimg_switch", false)
        MmkvUtil.set("low_power_saving", true)
        MmkvUtil.set("low_power_saving_quit_low", true)
        MmkvUtil.set("low_power_saving_value", 20)
        MmkvUtil.set("low_power_saving_replac_mode", 1)
        MmkvUtil.set("low_power_saving_restore_mode", 0)
        // The threshold is 20, with replace mode 1 and restore mode 0. A reading of 19 gives 1,
        // and 20 restores 0, so only levels strictly below 20 switch. A reading of 10 gives 1
        // again, and 11 while plugged restores 0 even though it is under 20.
        reading(19)
        mode(1, 4)
        reading(20)
        mode(0, 5)
        reading(10)
        mode(1, 6)
        reading(11, 1)
        mode(0, 7)
    }

    @Test
    fun chargingScreen() {
        home()
        reading(85, 1)
        // Plugging in at 85% makes MainActivity start the charging screen for a result, which is
        // then built from that same intent.
        val i = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(ZSDCGJChargingPowerActivity::class.java.name, i.component!!.className)
        val c = Robolectric.buildActivity(ZSDCGJChargingPowerActivity::class.java, i).setup().get()
        idle()
        assertEquals("85%", c.window.decorView.t(R.id.tv_electricity))
        assertEquals(View.VISIBLE, c.findViewById<View>(R.id.progress_two).visibility)
        // 2 h 30 min is 150 minutes, matching 10 minutes for each of the 15 missing percent.
        assertEquals("2小时30分钟", c.window.decorView.t(R.id.tv_available_time))
        reading(100, 1)
        // Reaching 100% while still plugged starts no second charging screen.
        assertNull(shadowOf(main).nextStartedActivityForResult)
        assertEquals(View.VISIBLE, c.findViewById<View>(R.id.progress_three).visibility)
        assertEquals(View.GONE, c.findViewById<View>(R.id.progress_two).visibility)
        assertEquals("已充满", c.window.decorView.t(R.id.tv_tip))
        assertFalse(c.isFinishing)
        // Unplugging closes the charging screen with result code 401.
        reading(100)
        assertTrue(c.isFinishing)
        assertEquals(401, shadowOf(c).resultCode)
    }

    @Test
    fun detectionAndProtect() {
        val v = home()
        val mine = v.findViewById<View>(R.id.tv_mine)
        // Two clicks in a row start the protect screen only once.
        mine.performClick()
        mine.performClick()
        started(main, ZSDCGJProtectActivity::class.java)
        assertNull(shadowOf(main).nextStartedActivity)
        v.findViewById<View>(R.id.tv_detection).performClick()
        val i = started(main, ZSDCGJPowerOptimizationActivity::class.java)
        val t = System.currentTimeMillis()
        val p = Robolectric.buildActivity(ZSDCGJPowerOptimizationActivity::class.java, i).setup().get()
        // Opening the optimization screen stores start_detection_time at or after t.
        assertTrue(MmkvUtil.getLong("start_detection_time") >= t)
        // After back, the screen is still open 2 looper seconds later, and by 4 seconds it has
        // finished and started the finish screen with type 1.
        p.onBackPressed()
        idle(2)
        assertFalse(p.isFinishing)
        assertNull(shadowOf(p).nextStartedActivity)
        idle(2)
        assertTrue(p.isFinishing)
        assertEquals(1, started(p, ZSDCGJPowerOptimizationFinishActivity::class.java).getIntExtra("type", -1))
        // Opened again right after a detection, the screen finishes at once and starts the finish
        // screen with type 0.
        val q = Robolectric.buildActivity(ZSDCGJPowerOptimizationActivity::class.java, i).setup().get()
        assertTrue(q.isFinishing)
        assertEquals(0, started(q, ZSDCGJPowerOptimizationFinishActivity::class.java).getIntExtra("type", -1))
        // After the 4 looper seconds idled above, a click starts the protect screen again.
        mine.performClick()
        started(main, ZSDCGJProtectActivity::class.java)
    }
}
