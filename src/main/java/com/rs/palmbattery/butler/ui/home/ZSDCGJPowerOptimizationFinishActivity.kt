/*
 * A result screen whose back icon closes it and whose message depends on the "type" extra.
 */
package com.rs.palmbattery.butler.ui.home

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.rs.palmbattery.butler.R
import com.rs.palmbattery.butler.ui.base.BaseActivity

/**
 * The optimization's result. "type" 1: the pass just ran; 0: it already ran within 15 minutes.
 */
class ZSDCGJPowerOptimizationFinishActivity : BaseActivity() {

    override fun initData() {}

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // Any value other than 1, including a missing extra (0), shows the already-optimized
        // message.
        findViewById<TextView>(R.id.tv_result).text =
            if (intent.getIntExtra("type", 0) == 1) "优化完成，已达最佳省电状态" else "刚刚已优化过，当前已是最佳省电状态"
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_power_optimization_finish
    }
}
