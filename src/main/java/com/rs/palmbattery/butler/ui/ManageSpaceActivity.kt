/*
 * Activity that only sets its layout, with both BaseActivity setup hooks left empty.
 */
package com.rs.palmbattery.butler.ui

import android.os.Bundle

import com.rs.palmbattery.butler.R
import com.rs.palmbattery.butler.ui.base.BaseActivity

class ManageSpaceActivity : BaseActivity() {

    override fun initData() {}

    override fun initView(savedInstanceState: Bundle?) {}

    override fun setLayoutId(): Int {
        return R.layout.yh_activity_manage_space
    }

}
