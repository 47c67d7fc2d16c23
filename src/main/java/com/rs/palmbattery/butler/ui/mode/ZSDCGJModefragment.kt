package com.rs.palmbattery.butler.ui.mode

import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import com.rs.palmbattery.butler.R
import com.rs.palmbattery.butler.bean.ZSDCGJMessageWrap
import com.rs.palmbattery.butler.ui.alarm.dialog.TimeSelectHourDialog
import com.rs.palmbattery.butler.ui.alarm.util.TimeUtils
import com.rs.palmbattery.butler.ui.base.BaseFragment
import com.rs.palmbattery.butler.util.MmkvUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Shows the current power mode, "mode_type", and sets the rules by which the home tab switches it:
 * a timing window and low-power saving. Each change posts "update_mode_start" to re-apply them.
 */
class ZSDCGJModefragment : BaseFragment() {

    private val modes = arrayOf("智能模式", "省电模式", "超级省电模式")

    /** What the tab shows for an unset time, and saves when the timing switch is turned on. */
    private val timeDefaults = mapOf("timing_start_time" to "22:00", "timing_end_time" to "07:00")

    override fun initView() {
        EventBus.getDefault().register(this)
        // The home tab parses both times once the switch is on, so they are saved with it.
        switch(R.id.sw_timing, "timimg_switch") {
            for (key in timeDefaults.keys) MmkvUtil.set(key, stored(key))
        }
        time(R.id.tv_timing_start, "timing_start_time")
        time(R.id.tv_timing_end, "timing_end_time")
        mode(R.id.tv_timing_in_mode, "timing_in_mode")
        mode(R.id.tv_timing_out_mode, "timing_out_mode")
        switch(R.id.sw_low_power, "low_power_saving") {
            MmkvUtil.set("low_power_saving_value", threshold())
        }
        val value = requireView().findViewById<EditText>(R.id.et_low_power_value)
        value.setText(threshold().toString())
        value.doAfterTextChanged {
            // An empty or out-of-range percent is not saved.
            val percent = it.toString().toIntOrNull()
            if (percent != null && percent in 1..100) save { MmkvUtil.set("low_power_saving_value", percent) }
        }
        mode(R.id.tv_low_replac_mode, "low_power_saving_replac_mode")
        mode(R.id.tv_low_restore_mode, "low_power_saving_restore_mode")
        switch(R.id.sw_quit_low, "low_power_saving_quit_low") {}
    }

    override fun initData() {
        showMode()
    }

    private fun showMode() {
        requireView().findViewById<TextView>(R.id.tv_mode).text = name(MmkvUtil.getInt("mode_type"))
    }

    private fun name(type: Int) = modes.getOrElse(type) { "模式$type" }

    private fun stored(key: String) = MmkvUtil.getString(key).ifEmpty { timeDefaults.getValue(key) }

    private fun threshold() = MmkvUtil.getInt("low_power_saving_value", 20)

    /** Saves one setting, then asks the home tab to re-apply its rules. */
    private fun save(write: () -> Unit) {
        write()
        EventBus.getDefault().post(ZSDCGJMessageWrap.getInstance("update_mode_start"))
    }

    private fun switch(id: Int, key: String, onTurnedOn: () -> Unit) {
        val sw = requireView().findViewById<Switch>(id)
        sw.isChecked = MmkvUtil.getBooleanNew(key)
        sw.setOnCheckedChangeListener { _, checked ->
            save {
                if (checked) onTurnedOn()
                MmkvUtil.set(key, checked)
            }
        }
    }

    /** A time kept as "HH:mm", picked with the hour dialog. */
    private fun time(id: Int, key: String) {
        val tv = requireView().findViewById<TextView>(id)
        tv.text = stored(key)
        tv.setOnClickListener {
            val hm = tv.text.split(":")
            val dialog = TimeSelectHourDialog(requireContext(), hm[0].toInt() * 60 + hm[1].toInt())
            dialog.setOnSelectButtonListener(object : TimeSelectHourDialog.OnSelectButtonListener {
                override fun sure(minutes: Int) {
                    tv.text = TimeUtils.getFormattedTime(minutes * 60)
                    save { MmkvUtil.set(key, tv.text.toString()) }
                }
            })
            dialog.show()
        }
    }

    /** A mode kept as its index in modes; a tap steps to the next one. */
    private fun mode(id: Int, key: String) {
        val tv = requireView().findViewById<TextView>(id)
        tv.text = name(MmkvUtil.getInt(key))
        tv.setOnClickListener {
            val next = (MmkvUtil.getInt(key) + 1) % modes.size
            tv.text = name(next)
            save { MmkvUtil.set(key, next) }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(message: ZSDCGJMessageWrap) {
        if (message.message == "update_mode") showMode()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun setLayoutResId(): Int {
        return R.layout.fragment_mode
    }
}
