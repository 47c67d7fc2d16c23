/*
 * Hosts four tab fragments in the fl_container view and switches among them by hiding every known
 * fragment and then showing, or adding on first use, the chosen one in a single transaction.
 * initView first takes back any tab fragments the fragment manager restored after a recreation,
 * then setDefaultFragment shows or adds the home tab. Each tab click resets all four tabs through
 * updateDefault, hides fragments through hideFragment, sets the status bar font, then highlights
 * its own tab before committing. Two back presses within two seconds finish the activity.
 */
package com.rs.palmbattery.butler.ui

import android.os.Bundle
import android.os.Handler
import android.widget.Toast

import androidx.fragment.app.FragmentTransaction

import com.gyf.immersionbar.ImmersionBar
import com.rs.palmbattery.butler.R
import com.rs.palmbattery.butler.ui.alarm.alarmclock.AlarmClockJkFragment
import com.rs.palmbattery.butler.ui.base.BaseActivity
import com.rs.palmbattery.butler.ui.home.ZSDCGJNewHomeFragment
import com.rs.palmbattery.butler.ui.mode.ZSDCGJModefragment
import com.rs.palmbattery.butler.ui.phonecool.ZSDCGJPhoneCoolingFragment
import kotlinx.android.synthetic.main.yh_activity_main.*

class MainActivity : BaseActivity() {

    // Each tab fragment is created at most once and afterwards only hidden and shown; null means
    // that tab was neither opened nor restored.
    private var homeFragment: ZSDCGJNewHomeFragment? = null
    private var modefragment: ZSDCGJModefragment? = null
    private var phoneCoolingFragment: ZSDCGJPhoneCoolingFragment? = null
    private var alarmFragment: AlarmClockJkFragment? = null
    private var lastPosition = 0
    // Time of the last back press that showed the toast; starting at zero makes the first press
    // always fall outside the two-second window.
    private var firstTime: Long = 0

    override fun setLayoutId(): Int {
        return R.layout.yh_activity_main
    }

    val handler = Handler()

    var isbz = false
    var lodTime = 0L

    override fun initData() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .statusBarColor(R.color.color000000)
            .init()

        lodTime = System.currentTimeMillis()

        // Tab fragments restored after a recreation are taken back, so none is added twice.
        for (fragment in supportFragmentManager.fragments) when (fragment) {
            is ZSDCGJNewHomeFragment -> homeFragment = fragment
            is ZSDCGJModefragment -> modefragment = fragment
            is ZSDCGJPhoneCoolingFragment -> phoneCoolingFragment = fragment
            is AlarmClockJkFragment -> alarmFragment = fragment
        }
        // 默认显示第一页
        if (homeFragment == null) homeFragment = ZSDCGJNewHomeFragment()
        // homeFragment is non-null here, which setDefaultFragment relies on through its non-null
        // assertions.
        setDefaultFragment()
        ll_one.setOnClickListener {
            // A tap on the already selected tab returns early, so no transaction is built and the
            // highlight is not reset.
            if (ll_one.isSelected) {
                return@setOnClickListener
            }
            val fragmentManager = supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            // Resetting comes before this tab is highlighted below; in the other order the reset
            // would wipe the new highlight.
            updateDefault()
            // Transaction operations run in order, so hiding every fragment and then showing this
            // one leaves only it visible.
            hideFragment(transaction)
            ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init()
            // The fragment is created and added lazily on the first tap; later taps only show the
            // existing instance.
            if (homeFragment == null) {
                homeFragment = ZSDCGJNewHomeFragment()
                transaction.add(R.id.fl_container, homeFragment!!)
            } else {
                transaction.show(homeFragment!!)
            }
            tv_one.setTextColor(resources.getColor(R.color.colorAccent))
            iv_one.setImageResource(R.mipmap.icon_home_selector)
            ll_one.isSelected = true

            transaction.commit()
        }
        ll_two.setOnClickListener {
            if (ll_two.isSelected) {
                return@setOnClickListener
            }
            val fragmentManager = supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            updateDefault()
            hideFragment(transaction)
            ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init()
            if (modefragment == null) {
                modefragment = ZSDCGJModefragment()
                transaction.add(R.id.fl_container, modefragment!!)
            } else {
                transaction.show(modefragment!!)
            }
            tv_two.setTextColor(resources.getColor(R.color.colorAccent))
            iv_two.setImageResource(R.mipmap.icon_model_selector)
            ll_two.isSelected = true

            transaction.commit()
        }
        ll_three.setOnClickListener {
            if (ll_three.isSelected) {
                return@setOnClickListener
            }
            val fragmentManager = supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            updateDefault()
            hideFragment(transaction)
            // Only the cooling tab switches to light status-bar text, so every other tab sets dark
            // text again when selected.
            ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .init()
            if (phoneCoolingFragment == null) {
                phoneCoolingFragment = ZSDCGJPhoneCoolingFragment()
                transaction.add(R.id.fl_container, phoneCoolingFragment!!)
            } else {
                transaction.show(phoneCoolingFragment!!)
            }
            tv_three.setTextColor(resources.getColor(R.color.colorAccent))
            iv_three.setImageResource(R.mipmap.icon_cool_selector)
            ll_three.isSelected = true

            transaction.commit()
        }
        ll_four.setOnClickListener {
            if (ll_four.isSelected) {
                return@setOnClickListener
            }
            val fragmentManager = supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            updateDefault()
            hideFragment(transaction)
            ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init()
            if (alarmFragment == null) {
                alarmFragment = AlarmClockJkFragment()
                transaction.add(R.id.fl_container, alarmFragment!!)
            } else {
                transaction.show(alarmFragment!!)
            }
            tv_four.setTextColor(resources.getColor(R.color.colorAccent))
            iv_four.setImageResource(R.mipmap.icon_alarm_selector)
            ll_four.isSelected = true

            transaction.commit()
        }
    }

    // Queues a hide for every non-null tab fragment, including the one the caller is about to
    // show.
    private fun hideFragment(transaction: FragmentTransaction) {
        if (homeFragment != null) transaction.hide(homeFragment!!)
        if (modefragment != null) transaction.hide(modefragment!!)
        if (phoneCoolingFragment != null) transaction.hide(phoneCoolingFragment!!)
        if (alarmFragment != null) transaction.hide(alarmFragment!!)
    }

    // Puts all four tabs into the unselected look, with grey text and plain icons; callers
    // highlight one tab afterwards.
    private fun updateDefault() {
        ll_one.isSelected = false
        ll_three.isSelected = false
        ll_two.isSelected = false
        ll_four.isSelected = false
        tv_one.setTextColor(resources.getColor(R.color.color_cccccc))
        tv_two.setTextColor(resources.getColor(R.color.color_cccccc))
        tv_three.setTextColor(resources.getColor(R.color.color_cccccc))
        tv_four.setTextColor(resources.getColor(R.color.color_cccccc))
        iv_one.setImageResource(R.mipmap.icon_home)
        iv_two.setImageResource(R.mipmap.icon_model)
        iv_three.setImageResource(R.mipmap.icon_cool)
        iv_four.setImageResource(R.mipmap.icon_alarm)
    }

    // Must run after homeFragment is assigned.
    private fun setDefaultFragment() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .init()
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()

        // A restored home is shown in place of the other restored tabs; a new one is added.
        if (homeFragment!!.isAdded) {
            hideFragment(transaction)
            transaction.show(homeFragment!!).commit()
        } else {
            transaction.add(R.id.fl_container, homeFragment!!).commit()
        }

        // Marking tab one as selected makes its click listener ignore taps while home is already
        // on screen.
        ll_one.isSelected = true
        tv_one.setTextColor(resources.getColor(R.color.colorAccent))
        iv_one.setImageResource(R.mipmap.icon_home_selector)
    }


    override fun onBackPressed() {
        val secondTime = System.currentTimeMillis()
        // Example: presses at 10,000 ms and 11,500 ms are 1,500 ms apart, so the second press
        // finishes. At 10,000 ms and 12,500 ms the gap is 2,500 ms, so the toast shows again and
        // the window restarts.
        if (secondTime - firstTime > 2000) {
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            firstTime = secondTime
        } else {
            // The default back handling is never called; this activity exits only through
            // finish().
            finish()
        }
    }

}
