/*
 * Inflates the layout a subclass names and runs its initView then initData once per view, the
 * first time the fragment is both resumed and not hidden. onResume and onHiddenChanged share the
 * isLoaded flag, and onDestroyView clears it so a recreated view is initialised again. One
 * progress dialog is created lazily and reused through the activity's fragment manager.
 */
package com.rs.palmbattery.butler.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.rs.palmbattery.butler.ui.ProgressDialogFragment

abstract class BaseFragment : Fragment() {

    //标志是否已经初始化完成
    private var isLoaded =false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(setLayoutResId(), container, false)
    }

    override fun onResume() {
        super.onResume()
        if(!isLoaded && !isHidden){
            onFragmentFirstVisible()
            isLoaded = true
        }
    }

    // A fragment that was hidden on its first resume is initialised when it is shown.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if(!isLoaded && !hidden && isResumed){
            onFragmentFirstVisible()
            isLoaded = true
        }
    }

    protected open fun onFragmentFirstVisible() {
        initView()
        initData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isLoaded = false
    }

    abstract fun setLayoutResId() : Int
    abstract fun initView()
    abstract fun initData()

    private lateinit var wsProgressDialogFragment: ProgressDialogFragment
    fun showProgressDialog(msgRes: Int) {
        if (!::wsProgressDialogFragment.isInitialized) {
            wsProgressDialogFragment = ProgressDialogFragment.newInstance()
        }
        // Skipping an added dialog stops repeated calls from showing it twice; with no activity
        // attached, nothing is shown.
        if (!wsProgressDialogFragment.isAdded) {
            val fm = activity?.supportFragmentManager
            fm?.let {
                wsProgressDialogFragment.show(it, msgRes, false)
            }
        }
    }
    fun dismissProgressDialog() {
        if (::wsProgressDialogFragment.isInitialized && wsProgressDialogFragment.isVisible) {
            // Allowing state loss lets dismissal succeed even after the activity's state was
            // saved.
            wsProgressDialogFragment.dismissAllowingStateLoss()
        }
    }
}
