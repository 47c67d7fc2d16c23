/*
 * Drives the alarm reminder screen under Robolectric. Alarms are stored through AlarmClockUtils
 * and scheduled through Config, while shadows of AlarmManager, the main looper, notifications and
 * toasts record what the screen does. Each test opens ReminderJkActivity for an alarm id and
 * checks one way the screen ends: a delayed ring, a fling, a three-minute timeout, or a tap on the
 * id-0 timer prompt.
 */
package com.rs.palmbattery.butler

import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.rs.palmbattery.butler.ui.alarm.alarmclock.ReminderJkActivity
import com.rs.palmbattery.butler.ui.alarm.alarmclock.bean.Alarm
import com.rs.palmbattery.butler.ui.alarm.util.AlarmClockUtils
import com.rs.palmbattery.butler.ui.alarm.util.Config
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ReminderTest {

    /**
     * These are getters rather than stored values, so each access looks up the current test's
     * application and its fresh system-service shadows.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val am get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val looper get() = shadowOf(Looper.getMainLooper())

    /**
     * Clears the global Koin context, which would otherwise carry over from one test to the next.
     */
    @After
    fun tearDown() = stopKoin()

    // rings 12 h from now, so a weekly alarm's next day is far from a snooze
    private fun alarm(days: Int) =
        Alarm(0, (Config.getCurrentDayMinutes() + 720) % 1440, days, true, "", "", "起床", 100, 5)
            .also { AlarmClockUtils.addAlarm(it) }

    /**
     * Given only an id, the intent carries it under Config.ALARM_ID; when an intent is passed, it
     * is used as it is and the id argument is ignored.
     */
    private fun open(id: Int, i: Intent = Intent(app, ReminderJkActivity::class.java).putExtra(Config.ALARM_ID, id)) =
        Robolectric.buildActivity(ReminderJkActivity::class.java, i).setup().get()

    private fun ReminderJkActivity.v(id: Int): View = findViewById(id)
    private fun ReminderJkActivity.t(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Sends DOWN, two MOVEs and UP, 20 ms apart, each moving a third of the offset from (100,
     * 500). With dx 300 the finger ends at (400, 500) after 60 ms; the main looper is then idled
     * so that posted work runs.
     */
    private fun fling(v: View, dx: Float, dy: Float) {
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP)
            .forEachIndexed { i, a -> v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, a, 100 + dx * i / 3, 500 + dy * i / 3, 0)) }
        looper.idle()
    }

    @Test
    fun scheduledBroadcastOpensReminderWithLabelAndNotification() {
        val a = alarm(Config.TODAY_BIT)
        Config.scheduleNextAlarm(a, false)
        // nextScheduledAlarm removes the pending alarm from the shadow, and sending its
        // PendingIntent acts as the system firing it.
        am.nextScheduledAlarm!!.operation!!.send()
        looper.idle()
        val i = shadowOf(app).nextStartedActivity
        assertEquals(ReminderJkActivity::class.java.name, i.component!!.className)
        assertEquals(a.id, i.getIntExtra(Config.ALARM_ID, 0))
        val n = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(Config.ALARM_NOTIF_ID)
        assertEquals("起床", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("起床", open(0, i).t(R.id.tv_name))
    }

    @Test
    fun snoozeReschedulesDelayForOneShotAndWeekly() {
        for (days in listOf(Config.TODAY_BIT, Config.MONDAY_BIT or Config.FRIDAY_BIT)) {
            val a = alarm(days)
            val r = open(a.id)
            r.v(R.id.tv_delay_time).performClick()
            looper.idle()
            val s = am.nextScheduledAlarm!!
            // 300 000 ms is five minutes, matching the toast below; the 3 s tolerance absorbs the
            // time the test itself takes.
            assertEquals(System.currentTimeMillis() + 300_000.0, s.triggerAtTime.toDouble(), 3000.0)
            assertEquals(a.id, shadowOf(s.operation).savedIntent.getIntExtra(Config.ALARM_ID, 0))
            // The line above already removed that alarm, so a null here means the click left
            // exactly one alarm pending, for the weekly alarm too.
            assertNull(am.peekNextScheduledAlarm())
            assertEquals("5分钟后再次响铃", ShadowToast.getTextOfLatestToast())
            assertTrue(r.isFinishing)
        }
    }

    @Test
    fun longFlingClosesOneShotOffAndWeeklyToNextDay() {
        for ((style, dx, dy) in listOf(Triple(0, 300f, 0f), Triple(1, 0f, -300f))) {
            Config.setStyle(style)
            for (days in listOf(Config.TODAY_BIT, Config.EVERYDAY_BIT)) {
                val a = alarm(days)
                val r = open(a.id)
                val v = r.v(if (style == 0) R.id.ll_scroll_one else R.id.ll_scroll_two)
                // Half the distance (150 px) must leave the screen open, so together with the full
                // fling below this shows that a distance threshold lies between the two.
                fling(v, dx / 2, dy / 2)
                assertFalse(r.isFinishing)
                fling(v, dx, dy)
                assertTrue(r.isFinishing)
                // This relies on TODAY_BIT not being positive and EVERYDAY_BIT being positive: the
                // one-shot alarm ends disabled and the daily one stays enabled.
                assertEquals(days > 0, AlarmClockUtils.getAlarmWithId(a.id)!!.isEnabled)
                val next = am.nextScheduledAlarm
                // 39 600 000 ms is 11 hours. The daily alarm rings about 12 hours from now, so its
                // next ring must come later than that rather than soon after the fling.
                if (days > 0) assertTrue(next!!.triggerAtTime > System.currentTimeMillis() + 39_600_000)
                else assertNull(next)
            }
        }
    }

    @Test
    fun timeoutClosesOneShotButUnknownIdShowsNothing() {
        val r = open(alarm(Config.TODAY_BIT).id)
        val none = open(42)
        assertEquals("", none.t(R.id.tv_name))
        looper.idleFor(Duration.ofSeconds(179))
        assertFalse(r.isFinishing)
        looper.idleFor(Duration.ofSeconds(1))
        assertTrue(r.isFinishing)
        // Id 1 is the id AlarmClockUtils gave the only alarm stored in this test.
        assertFalse(AlarmClockUtils.getAlarmWithId(1)!!.isEnabled)
        assertFalse(none.isFinishing)
    }

    @Test
    fun idZeroShowsTimerAndClickCloses() {
        val c = Robolectric.buildActivity(ReminderJkActivity::class.java).setup()
        val r = c.get()
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)
        assertEquals(View.VISIBLE, r.v(R.id.ll_timer).visibility)
        assertEquals(View.GONE, r.v(R.id.tv_name).visibility)
        assertEquals("点击关闭提示", r.t(R.id.tv_delay_time))
        r.v(R.id.tv_delay_time).performClick()
        assertTrue(r.isFinishing)
        c.destroy()
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
    }
}
