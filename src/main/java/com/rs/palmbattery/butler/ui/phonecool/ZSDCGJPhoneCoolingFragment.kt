package com.rs.palmbattery.butler.ui.phonecool

import android.widget.TextView
import com.rs.palmbattery.butler.R
import com.rs.palmbattery.butler.config.ZSDCGJConfig
import com.rs.palmbattery.butler.ui.base.BaseFragment

/**
 * Shows the battery temperature that the home tab saved, read again each time the tab is shown.
 */
class ZSDCGJPhoneCoolingFragment : BaseFragment() {

    override fun initView() {
    }

    override fun initData() {
        showTemperature()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && view != null) showTemperature()
    }

    private fun showTemperature() {
        requireView().findViewById<TextView>(R.id.tv_temperature).text = "${ZSDCGJConfig.getInstance().batteryTem.ifEmpty { "--" }}°C"
    }

    override fun setLayoutResId(): Int {
        return R.layout.fragment_phone_cooling
    }
}
