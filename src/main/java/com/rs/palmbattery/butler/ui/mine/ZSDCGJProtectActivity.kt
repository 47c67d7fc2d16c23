/*
 * Shows the activity_protect layout with nothing to load; its back icon finishes the activity.
 */
package com.rs.palmbattery.butler.ui.mine

import android.os.Bundle
import android.widget.ImageView
import com.rs.palmbattery.butler.R
import com.rs.palmbattery.butler.ui.base.BaseActivity

class ZSDCGJProtectActivity : BaseActivity() {

    override fun initData() {}

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_protect
    }
}
