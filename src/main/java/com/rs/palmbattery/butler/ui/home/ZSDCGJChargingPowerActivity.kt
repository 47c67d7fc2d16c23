/*
 * Shows live charging progress while the device is plugged in, driven by two LiveData streams from
 * ZSDCGJBatteryViewModel that are observed in initView. A connection update that reports unplugged
 * closes the screen. Each level update refreshes the percentage text, the wave gauge, a battery
 * icon, three charging-stage indicators and an estimated time to full. Leaving by back arrow, back
 * key or unplugging always sets result code 401 before finishing.
 */
package com.rs.palmbattery.butler.ui.home

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.rs.palmbattery.butler.R
import com.rs.palmbattery.butler.config.ZSDCGJConfig
import com.rs.palmbattery.butler.ui.base.BaseActivity
import com.rs.palmbattery.butler.util.StatusBarUtil
import com.rs.palmbattery.butler.view.WaveProgress
import com.rs.palmbattery.butler.vm.ZSDCGJBatteryViewModel

class ZSDCGJChargingPowerActivity : BaseActivity() {


    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The back arrow, the back key and a disconnect all report result code 401 with an empty
        // Intent, so the caller can treat every exit the same way.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            setResult(401, Intent())
            finish()
        }

        val rlBattery = findViewById<RelativeLayout>(R.id.rl_battery)
        StatusBarUtil.setPddingSmart(this, rlBattery)
        // The ViewModel is scoped to this activity, so both observers below stop when the activity
        // is destroyed.
        val viewModel = ViewModelProviders.of(this).get(ZSDCGJBatteryViewModel::class.java)
        viewModel.batteryConnectLiveData().observe(this, Observer {
            // Only a report of no connection acts here; connected updates are ignored.
            if (!it.isConnected) {
                setResult(401, Intent())
                finish()
            }
        })
        viewModel.batteryChangeLiveData().observe(this, Observer {
            // Every branch below reads this one percent, so all widgets show the same level; a
            // value outside 0..100 is not clamped.
            val residue = it.percent
            findViewById<TextView>(R.id.tv_electricity).text = it.percent.toString() + "%"
            findViewById<WaveProgress>(R.id.main_wp).value = it.percent.toFloat()
            findViewById<WaveProgress>(R.id.main_wp).maxValue = 100f
            // Five icon buckets: 0-4, 5-20, 21-50, 51-95 and 96 and up; a negative percent matches
            // none and the icon keeps its previous image.
            if (residue < 5 && residue >= 0) {
                findViewById<ImageView>(R.id.iv_electricity).setImageResource(R.mipmap.ic_battery)
            } else if (residue in 5..20) {
                findViewById<ImageView>(R.id.iv_electricity).setImageResource(R.mipmap.ic_battery_one)
            } else if (residue in 21..50) {
                findViewById<ImageView>(R.id.iv_electricity).setImageResource(R.mipmap.ic_battery_two)

            } else if (residue in 51..95) {
                findViewById<ImageView>(R.id.iv_electricity).setImageResource(R.mipmap.ic_battery_three)
            } else if (residue > 95) {
                findViewById<ImageView>(R.id.iv_electricity).setImageResource(R.mipmap.ic_battery_four)
            }

            // Three charging stages: 100 shows only the third progress bar, 80-99 only the second,
            // and anything else, including negative values, only the first.
            if (residue == 100) {
                findViewById<ImageView>(R.id.iv_power_two).setImageResource(R.mipmap.iv_power_two)
                findViewById<ImageView>(R.id.iv_power_three).setImageResource(R.mipmap.iv_power_three)
                findViewById<ProgressBar>(R.id.progress_one).visibility = View.GONE
                findViewById<ProgressBar>(R.id.progress_two).visibility = View.GONE
                findViewById<ProgressBar>(R.id.progress_three).visibility = View.VISIBLE

            } else if(residue in 80..99) {
                findViewById<ImageView>(R.id.iv_power_two).setImageResource(R.mipmap.iv_power_two)
                findViewById<ImageView>(R.id.iv_power_three).setImageResource(R.mipmap.iv_power_three_no)
                findViewById<TextView>(R.id.tv_power_two).setTextColor(resources.getColor(R.color.color_ccffffff))
                findViewById<ProgressBar>(R.id.progress_one).visibility = View.GONE
                findViewById<ProgressBar>(R.id.progress_two).visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.progress_three).visibility = View.GONE
            } else {
                findViewById<ImageView>(R.id.iv_power_two).setImageResource(R.mipmap.iv_power_two_no)
                findViewById<ImageView>(R.id.iv_power_three).setImageResource(R.mipmap.iv_power_three_no)
                findViewById<TextView>(R.id.tv_power_three).setTextColor(resources.getColor(R.color.color_ccffffff))
                findViewById<ProgressBar>(R.id.progress_one).visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.progress_two).visibility = View.GONE
                findViewById<ProgressBar>(R.id.progress_three).visibility = View.GONE
            }
            // The estimate assumes 10 minutes per missing percent, passed to getTime as hours; at
            // 91% this is 9 * 10 / 60 = 1.5 h, rendered as 1小时30分钟.
            if (residue != 100) {
                val builder = SpannableString(getTime((100 - residue) * 10.0f / 60, 0))
                // Shrinks the 小时 hour unit to 14 dp (the true flag means density-independent) so
                // the digits stand out; the span runs from the first character to one past the
                // last.
                builder.setSpan(
                    AbsoluteSizeSpan(14, true),
                    builder.indexOf("小"),
                    builder.indexOf("时") + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // Same 14 dp treatment for the 分钟 minute unit.
                builder.setSpan(
                    AbsoluteSizeSpan(14, true),
                    builder.indexOf("分"),
                    builder.indexOf("钟") + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                findViewById<TextView>(R.id.tv_available_time).text = builder
                findViewById<TextView>(R.id.tv_available_time).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_tip).text = "充电预估"
            } else {
                findViewById<TextView>(R.id.tv_available_time).visibility = View.GONE
                findViewById<TextView>(R.id.tv_tip).text = "已充满"
            }
        })
    }

    /**
     * Splits fractional hours into whole hours and the leftover fraction times 60 as minutes,
     * truncated, so 2.99 h gives 2 h 59 min; the absolute value drops any minus sign.
     */
    private fun getTime(hour: Float, save: Int): String {
        var h: Int = hour.toInt()
        var f = hour - h
        var m = (f * 60).toInt()
        // Only a save value of 1 stores the raw hours in ZSDCGJConfig; this screen always passes
        // 0.
        if (save == 1) {
            ZSDCGJConfig.getInstance().chargingTime = hour
        }
        return Math.abs(h).toString() + "小时" + Math.abs(m) + "分钟"
    }

    override fun onBackPressed() {
        setResult(401, Intent())
        finish()
        super.onBackPressed()
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_charging_power
    }
}
