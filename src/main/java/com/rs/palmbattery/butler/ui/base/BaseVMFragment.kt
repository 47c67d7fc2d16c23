/*
 * Builds the view model and starts observing on first visibility, before calling the base
 * implementation.
 */
package com.rs.palmbattery.butler.ui.base

import androidx.lifecycle.ViewModel

abstract class BaseVMFragment<VM : ViewModel> : BaseFragment() {

    protected lateinit var mViewModel: VM

    override fun onFragmentFirstVisible() {
        mViewModel = initVM()
        startObserve()
        super.onFragmentFirstVisible()
    }

    abstract fun initVM(): VM
    abstract fun startObserve()
}
