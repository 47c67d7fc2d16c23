/*
 * Runs a short battery-optimization pass and then hands off to
 * ZSDCGJPowerOptimizationFinishActivity. If the last start was within 15 minutes it skips straight
 * to that screen with type 0. Otherwise it shows the stored remaining battery time, records a new
 * start time and opens the finish screen with type 1 after a 3-second countdown.
 */
package com.rs.palmbattery.butler.ui.home

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.widget.RelativeLayout
import android.widget.TextView
import com.rs.palmbattery.butler.R
import com.rs.palmbattery.butler.config.ZSDCGJConfig
import com.rs.palmbattery.butler.ui.base.BaseActivity
import com.rs.palmbattery.butler.util.MmkvUtil
import com.rs.palmbattery.butler.util.StatusBarUtil
import java.util.Date

class ZSDCGJPowerOptimizationActivity : BaseActivity() {
    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        // 15 * 60 * 1000 = 900000 ms; a stored time within that window counts as a recent run.
        if (Date().time - MmkvUtil.getLong("start_detection_time") < 15 * 60 * 1000) {
            startActivity(
                Intent(this@ZSDCGJPowerOptimizationActivity, ZSDCGJPowerOptimizationFinishActivity::class.java).putExtra("type",0)
            )
            finish()
        } else {
            val rlBattery = findViewById<RelativeLayout>(R.id.rl_battery)
            StatusBarUtil.setPddingSmart(this, rlBattery)
            // When remainingHours is 0 or less, tv_available_time keeps whatever text the layout
            // gives it.
            if (ZSDCGJConfig.getInstance().remainingHours > 0) {
                val h: Int = ZSDCGJConfig.getInstance().remainingHours.toInt()
                val f: Float = (ZSDCGJConfig.getInstance().remainingHours - h)
                val m = (f * 60).toInt()
                // Example: 2.75 hours gives h = 2 and m = (0.75 * 60) = 45, shown as 2h45m;
                // minutes are truncated, not rounded.
                val builder = SpannableString(Math.abs(h).toString() + "h" + Math.abs(m) + "m")
                // Enlarges the single unit letter to 16 dp; indexOf finds the first h and the
                // first m in the text.
                builder.setSpan(
                    AbsoluteSizeSpan(16, true),
                    builder.indexOf("h"),
                    builder.indexOf("h") + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                builder.setSpan(
                    AbsoluteSizeSpan(16, true),
                    builder.indexOf("m"),
                    builder.indexOf("m") + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                findViewById<TextView>(R.id.tv_available_time).text = builder
            }
            // The new start time is stored here, so a relaunch within 15 minutes takes the type 0
            // path.
            MmkvUtil.set("start_detection_time", Date().time)
            cdTimer.start()
        }
    }

    /**
     * Three seconds in total; onTick does nothing, so only onFinish matters.
     */
    private val cdTimer = object : CountDownTimer(3000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {
            // Stops a second finish screen from opening if the activity is already closing.
            if (isFinishing) {
                return
            }
            startActivity(
                Intent(this@ZSDCGJPowerOptimizationActivity, ZSDCGJPowerOptimizationFinishActivity::class.java).putExtra("type",1)
            )
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here keeps onFinish from starting the next screen once this activity is gone.
        cdTimer.cancel()
    }

    // Back is ignored while the optimization runs
    override fun onBackPressed() {
    }


    override fun setLayoutId(): Int {
        return R.layout.activity_power_optimization
    }
}
