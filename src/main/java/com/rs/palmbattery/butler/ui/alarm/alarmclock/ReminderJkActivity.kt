/*
 * Shows a full-screen reminder for either a saved alarm or a timer, chosen by whether the
 * launching intent carries a nonzero alarm id. initView wakes and unlocks the screen, picks the
 * layout and style, starts a looping sound, arms a 180-second auto-close and registers a headset
 * receiver. Swipes on the scroll layouts lead to closeAlarm, and a tap on the delay button leads
 * to snoozeAlarm or finishActivity. Every one of these exits runs destroyEffects and finish.
 * onDestroy then clears the pending timeout, the receiver, the player and the wake lock.
 */
package com.rs.palmbattery.butler.ui.alarm.alarmclock

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.PowerManager
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import com.rs.palmbattery.butler.R
import com.rs.palmbattery.butler.ui.alarm.alarmclock.bean.Alarm
import com.rs.palmbattery.butler.ui.alarm.util.AlarmClockUtils
import com.rs.palmbattery.butler.ui.alarm.util.Config
import com.rs.palmbattery.butler.ui.alarm.util.TimeUtils
import com.rs.palmbattery.butler.ui.base.BaseActivity
import com.rs.palmbattery.butler.util.LogUtils
import com.rs.palmbattery.butler.util.StatusBarUtil
import kotlinx.android.synthetic.main.ac_reminder.*

class ReminderJkActivity : BaseActivity() {

    // Set by registerHeadsetPlugReceiver; onDestroy unregisters it only when it is non-null.
    private var headsetPlugReceiver: HeadsetPlugReceiver? = null

    override fun setLayoutId(): Int {
        return R.layout.ac_reminder
    }

    override fun initData() {
    }


    private var alarm: Alarm? = null


    // True only when the intent carried a nonzero id. It decides the layout, what the delay button
    // does and which notification destroyEffects hides.
    private var isAlarmReminder = false

    private var mWakeLock: PowerManager.WakeLock? = null

    // Created during field initialisation, so it posts to the looper of the thread building the
    // activity.
    private val maxReminderDurationHandler = Handler()

    // Set to 1 or 2 by the touch listeners just before an event reaches gestureDetector, so
    // onFling knows which layout is being dragged; 0 means neither.
    private var type: Int = 0

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.darkMode(this, false)
        window.addFlags(
            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        )

        if (null == mWakeLock) {
            val pm = this.getSystemService(Context.POWER_SERVICE) as PowerManager
            mWakeLock = pm.newWakeLock(
                PowerManager.FULL_WAKE_LOCK
                        or PowerManager.ACQUIRE_CAUSES_WAKEUP
                        or PowerManager.ON_AFTER_RELEASE, "DingDong_Alarm"
            )
        }

        // Releasing a lock that is not held throws, which the empty catch swallows.
        // Release-then-acquire leaves exactly one hold, which onDestroy frees.
        try {
            mWakeLock?.release()
        } catch (throwable: Exception) {
        }
        mWakeLock?.acquire()

        // The default 0 marks a timer reminder.
        val id = this.intent.getIntExtra(Config.ALARM_ID, 0)
        isAlarmReminder = id != 0

        if (id != 0) {
            // When no alarm matches the id, initView returns here, and layout, sound, timeout and
            // listeners are never set up.
            val alarmObject = AlarmClockUtils.getAlarmWithId(id) ?: return
            alarm = alarmObject
        }

        if (isAlarmReminder) {
            tv_name.visibility = View.VISIBLE
            tv_time.visibility = View.VISIBLE
            ll_timer.visibility = View.GONE
            // Style 0 uses ll_scroll_one, which dismisses on a right swipe; any other style uses
            // ll_scroll_two, which dismisses on an upward swipe.
            if (Config.getStyle() == 0) {
                ll_scroll_one.visibility = View.VISIBLE
                ll_scroll_two.visibility = View.GONE
            } else {
                ll_scroll_one.visibility = View.GONE
                ll_scroll_two.visibility = View.VISIBLE
            }
            tv_name.text = alarm!!.label
            tv_time.text = TimeUtils.getFormattedTime(TimeUtils.getPassedSeconds())
            tv_delay_time.text = alarm!!.delayTimeInMinutes.toString() + "分钟后再响"
        } else {
            tv_name.visibility = View.GONE
            tv_time.visibility = View.GONE
            ll_timer.visibility = View.VISIBLE
            // INVISIBLE rather than GONE keeps the layout's space while hiding it for timers.
            ll_scroll_one.visibility = View.INVISIBLE
            ll_scroll_two.visibility = View.GONE
            tv_delay_time.text = "点击关闭提示"
        }

        if (Config.getStyle() == 0) {
            iv_alarm_bg.setImageResource(R.mipmap.iv_alarm_style_one)
            tv_delay_time.setBackgroundResource(R.drawable.btn_4d6194_26)
        } else {
            iv_alarm_bg.setImageResource(R.mipmap.iv_alarm_style_two)
            tv_delay_time.setBackgroundResource(R.drawable.btn_565962_26)
        }

        // Stop ringing automatically after three minutes
        maxReminderDurationHandler.postDelayed(Runnable {
            // The timeout goes through the same path as a swipe. For a timer, alarm is null, so it
            // just finishes.
            closeAlarm()
        }, 180 * 1000L)

        setupAlarmButtons()
        setupEffects()
        setEarPhoneStatus()
        registerHeadsetPlugReceiver()
    }

    private fun setEarPhoneStatus() {
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Nothing changes unless a wired headset is reported. Earphone setting 1 forces the
        // speaker in communication mode; otherwise the speaker is turned off.
        if (audioManager.isWiredHeadsetOn) {

            if (Config.getEarphone() == 1) {
                audioManager.isMicrophoneMute = false
                audioManager.setSpeakerphoneOn(true)
                volumeControlStream = AudioManager.STREAM_MUSIC
                audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
            } else {
                audioManager.setSpeakerphoneOn(false)
            }
        }

    }

    private fun registerHeadsetPlugReceiver() {
        headsetPlugReceiver = HeadsetPlugReceiver()
        val intentFilter = IntentFilter()
        // This broadcast is sticky, so registering may deliver the current plug state at once.
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG)
        registerReceiver(headsetPlugReceiver, intentFilter)
    }

    /**
     * 设置闹钟的上滑或者禁用
     */
    private fun setupAlarmButtons() {
        // Returning true claims every event, so the detector sees the whole gesture from down to
        // up.
        ll_scroll_one.setOnTouchListener(object : View.OnTouchListener {

            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                type = 1
                gestureDetector.onTouchEvent(event)
                return true
            }
        })
        ll_scroll_two.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                type = 2
                gestureDetector.onTouchEvent(event)
                return true
            }
        })
        // For an alarm a tap snoozes it; for a timer a tap just closes the screen.
        tv_delay_time.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (isAlarmReminder) {
                    snoozeAlarm()
                } else {
                    finishActivity()
                }
            }
        })
    }


    private var mediaPlayer: MediaPlayer? = null

    private fun setupEffects() {
        // Alarm volume 0–100 is scaled to 0–1, so 60 becomes 0.6. Timers play the default alarm
        // ringtone at full volume.
        val volume = if (alarm != null) alarm!!.volume.toFloat() / 100 else 1f
        val soundUri =
            if (alarm != null) alarm!!.soundUri else RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
                .toString()
        // Any playback failure releases the player, so mediaPlayer stays null and the screen still
        // shows silently.
        val player = MediaPlayer()
        try {
            LogUtils.e(soundUri)
            player.setDataSource(this, Uri.parse(soundUri))
            player.setVolume(volume, volume)
            player.setLooping(true)
            // prepare is synchronous, so start follows only once the source is ready.
            player.prepare()
            player.start()
            mediaPlayer = player

        } catch (throwable: Exception) {
            player.release()
        }
    }

    /**
     * 无重复闹钟关闭
     * 有重复的设置闹钟下次响
     */
    private fun closeAlarm() {
        // Dismissal path shared by both swipes and the 180-second timeout.
        if (alarm != null) {
            // A TODAY_BIT alarm rings once and is switched off; repeating alarms stay
            // enabled.
            if (alarm!!.days == Config.TODAY_BIT) {
                alarm!!.isEnabled = false
            }
        }
        // The alarm is stored back whether or not it was disabled.
        alarm?.let { AlarmClockUtils.updateAlarm(it) }
        finishActivity()
    }


    private fun snoozeAlarm() {
        destroyEffects()
        // The delay is passed in seconds, so a 5-minute delay becomes 300.
        Config.setupAlarmClock(alarm!!, alarm!!.delayTimeInMinutes * 60)
        Toast.makeText(
            this,
            alarm!!.delayTimeInMinutes.toString() + "分钟后再次响铃",
            Toast.LENGTH_LONG
        ).show()
        // completion = false marks this finish as a snooze, not a dismissal, so finishActivity
        // keeps the snooze instead of scheduling the next weekday over it.
        finishActivity(false)
    }

    // completion defaults to true, meaning a dismissal rather than a snooze.
    private fun finishActivity(completion: Boolean = true) {
        if (alarm != null) {
            // Only a dismissed alarm with days > 0 gets its next occurrence; a snooze keeps its own
            // schedule and a one-shot alarm is never rescheduled here.
            if (completion && alarm!!.days > 0) {
                Config.scheduleNextAlarm(alarm!!, completion)
            }
        }
        destroyEffects()
        finish()
        // Passing 0 and 0 removes the exit animation.
        overridePendingTransition(0, 0)
    }


    // Minimum travel in pixels along the checked axis before a fling counts as a dismissal.
    private val FLING_MIN_DISTANCE = 200f
    private var gestureDetector: GestureDetector = GestureDetector(object : GestureDetector.OnGestureListener {
        // Returning false here does not stop fling detection, because the touch listeners feed
        // events to the detector directly.
        override fun onDown(e: MotionEvent): Boolean {
            return false
        }

        override fun onShowPress(e: MotionEvent) {

        }


        override fun onSingleTapUp(e: MotionEvent): Boolean {
            return false
        }

        override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            return false
        }

        override fun onLongPress(e: MotionEvent) {

        }

        // Type 1 dismisses on a rightward fling: going from x 100 to 350 gives 250, which is over
        // 200. Type 2 dismisses on an upward fling: going from y 900 to 650 gives 250. The return
        // value is ignored by the listeners.
        override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {

            if (type == 1) {
                if (e2.x - e1.x > FLING_MIN_DISTANCE) {   //向右滑动
                    closeAlarm()
                }
            }
            if (type == 2) {
                if (e1.y - e2.y > FLING_MIN_DISTANCE) {   //向上滑动
                    closeAlarm()
                }
            }

            return false
        }

    })



    override fun onDestroy() {
        super.onDestroy()
        // Removes the pending auto-close so closeAlarm cannot run against a destroyed activity.
        maxReminderDurationHandler.removeCallbacksAndMessages(null) // 移除所有延迟执行事件
        headsetPlugReceiver?.let { unregisterReceiver(it) }
        destroyEffects()
        // Lets the device sleep again once the reminder is gone.
        if (mWakeLock?.isHeld == true) mWakeLock?.release()
    }

    /**
     * 关闭提示音，取消通知
     */
    private fun destroyEffects() {
        // This can run several times, for example in snooze, then finishActivity, then onDestroy.
        // Nulling the field makes later calls skip the player, but the notification is hidden
        // again each time.
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null

        if (isAlarmReminder) {
            Config.hideNotification(Config.ALARM_NOTIF_ID)
        } else {
            Config.hideNotification(Config.TIMER_NOTIF_ID)
        }
    }

    inner class HeadsetPlugReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A missing state extra means the plug state is unknown, so nothing is changed.
            if (!intent!!.hasExtra("state")) {
                return
            }
            // state 1 means a headset was plugged in
            if (intent.getIntExtra("state", 0) == 1) {
                setEarPhoneStatus()
            }
        }

    }

}
