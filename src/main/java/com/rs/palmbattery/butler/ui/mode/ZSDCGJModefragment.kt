package com.rs.palmbattery.butler.ui.mode

import android.widget.TextView
import com.rs.palmbattery.butler.R
import com.rs.palmbattery.butler.bean.ZSDCGJMessageWrap
import com.rs.palmbattery.butler.ui.base.BaseFragment
import com.rs.palmbattery.butler.util.MmkvUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Shows the current power mode, "mode_type", which the home tab's rules set.
 */
class ZSDCGJModefragment : BaseFragment() {

    private val modes = arrayOf("智能模式", "省电模式", "超级省电模式")

    override fun initView() {
        EventBus.getDefault().register(this)
    }

    override fun initData() {
        showMode()
    }

    private fun showMode() {
        val type = MmkvUtil.getInt("mode_type")
        requireView().findViewById<TextView>(R.id.tv_mode).text = modes.getOrElse(type) { "模式$type" }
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
