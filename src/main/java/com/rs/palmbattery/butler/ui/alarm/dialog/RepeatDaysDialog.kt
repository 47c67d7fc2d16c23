/*
 * Adds one day cell per Config.weekDays entry to ll_days at runtime; each tap flips that day's
 * Config.dayBits bit in selected and redraws the cell. Back and outside taps can't close the
 * dialog, so Cancel or Complete must.
 */
package com.rs.palmbattery.butler.ui.alarm.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.rs.palmbattery.butler.R
import com.rs.palmbattery.butler.ui.alarm.util.Config

/**
 * Picks an alarm's repeat days: one toggle a weekday, the chosen ones making a mask of Config.dayBits.
 */
class RepeatDaysDialog(context: Context?, days: Int) : Dialog(context!!, R.style.UpdateDialog) {

    // The one-shot sentinels are negative, so only a weekday mask is a starting point.
    private var selected = if (days > 0) days else 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_repeat_days)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        initView()
    }

    private fun initView() {
        val llDays: LinearLayout = findViewById(R.id.ll_days)
        // 2 dp in pixels, e.g. 6 at density 3: each cell's side margin, and four times it for its
        // vertical padding.
        val margin = (2 * context.resources.displayMetrics.density).toInt()
        // dayBits is read at the same index as weekDays, so it needs at least as many entries.
        for ((index, day) in Config.weekDays.withIndex()) {
            val bit = Config.dayBits[index]
            val tvDay = TextView(context)
            tvDay.text = day
            tvDay.gravity = Gravity.CENTER
            tvDay.setTextColor(Color.WHITE)
            tvDay.setPadding(0, margin * 4, 0, margin * 4)
            tvDay.background = Config.getProperDayDrawable(context, selected and bit != 0)
            tvDay.setOnClickListener {
                // With selected 5 and bit 4, 5 and 4 is 4, so the day counts as chosen and the tap
                // removes it.
                selected = if (selected and bit != 0) Config.removeBit(selected, bit) else Config.addBit(selected, bit)
                tvDay.background = Config.getProperDayDrawable(context, selected and bit != 0)
            }
            // Zero width with weight 1 splits the row equally among the cells.
            val lp = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            lp.setMargins(margin, 0, margin, 0)
            llDays.addView(tvDay, lp)
        }

        // Cancel dismisses without notifying the listener.
        findViewById<View>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tv_complete).setOnClickListener {
            // The mask goes out even if unchanged or 0; with no listener the choice is dropped.
            listener?.sure(selected)
            dismiss()
        }
    }

    interface OnSelectButtonListener {
        /**
         * 选择的重复日
         *
         * @param days 星期的位掩码，0 为不重复
         */
        fun sure(days: Int)
    }

    var listener: OnSelectButtonListener? = null
    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }
}
