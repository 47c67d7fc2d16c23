/*
 * Shows the battery level, a time estimate and the current power mode on the home screen, and
 * checks whether an app update is offered. Battery LiveData from ZSDCGJBatteryViewModel drives the
 * screen. Connect events open the charging screen and refresh the estimate. Level changes update
 * the text, wave and icon, then rerun the mode rules in setMode. The fields percent and
 * isConnected carry the last reading between these observers, reftime and setMode. Mode changes
 * are stored in MmkvUtil and announced over EventBus, which initView registers on and
 * onDestroyView unregisters from.
 */
package com.rs.palmbattery.butler.ui.home

import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import com.rs.palmbattery.butler.R
import com.rs.palmbattery.butler.bean.ZSDCGJMessageWrap
import com.rs.palmbattery.butler.bean.ZSDCGJUpdateInfoBean
import com.rs.palmbattery.butler.bean.ZSDCGJUpdateRequest
import com.rs.palmbattery.butler.dialog.ZSDCGJNewVersionDialog
import com.rs.palmbattery.butler.config.ZSDCGJConfig
import com.rs.palmbattery.butler.time.TimeRangeUtil
import com.rs.palmbattery.butler.ui.base.BaseVMFragment
import com.rs.palmbattery.butler.ui.mine.ZSDCGJProtectActivity
import com.rs.palmbattery.butler.util.AppSizeUtils
import com.rs.palmbattery.butler.util.AppUtils
import com.rs.palmbattery.butler.util.ChannelUtil
import com.rs.palmbattery.butler.util.MmkvUtil
import com.rs.palmbattery.butler.util.RxUtils
import com.rs.palmbattery.butler.util.StatusBarUtil
import com.rs.palmbattery.butler.view.WaveProgress
import com.rs.palmbattery.butler.vm.ZSDCGJBatteryViewModel
import com.rs.palmbattery.butler.vm.ZSDCGJMainViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.util.Date
import kotlin.math.absoluteValue

class ZSDCGJNewHomeFragment : BaseVMFragment<ZSDCGJMainViewModel>() {

    /**
     * A value of -1 means no battery reading has arrived yet. reftime returns early while it
     * holds, and the first real reading always differs from it, so that reading is always drawn.
     */
    private var percent = -1
    private var versionDialogYHD: ZSDCGJNewVersionDialog? = null

    /**
     * This is set by onActivityResult and read by the connect observer to skip one launch of the
     * charging screen.
     */
    private var isBackCharging = false
    private var isConnected = false
    override fun initView() {
        EventBus.getDefault().register(this)
        requireView().findViewById<LinearLayout>(R.id.ly_title).updateLayoutParams<ViewGroup.MarginLayoutParams> {
            topMargin = StatusBarUtil.getStatusBarHeight(requireContext())
        }

        // The ViewModel is scoped to this fragment, so both observers below share one battery
        // source.
        var batteryConnectViewModel = ViewModelProviders.of(this).get(ZSDCGJBatteryViewModel::class.java)

        batteryConnectViewModel.batteryConnectLiveData().observe(this) {
            if (it.isConnected) {
                isConnected = true
                // isBackCharging is set only when returning from request 400. This stops the
                // charging screen from reopening right after it closes, and it is cleared after
                // one connected event.
                if (!isBackCharging) {
                    startActivityForResult(
                        Intent(requireActivity(), ZSDCGJChargingPowerActivity::class.java), 400
                    )
                }
                isBackCharging = false
            } else {
                isBackCharging = false
                isConnected = false
            }
            // The estimate wording depends on isConnected, so it is redrawn on every connect or
            // disconnect event, not only when the level changes.
            reftime()
        }

        batteryConnectViewModel.batteryChangeLiveData().observe(this) {
            // Repeated readings with the same percentage are ignored, so the temperature is also
            // saved only when the level moves.
            if (percent != it.percent) {
                if (!it.batteryTem.isNullOrEmpty()) {
                    // batteryTem is parsed as a Double, and a non-numeric string would throw
                    // NumberFormatException here.
                    ZSDCGJConfig.getInstance().saveBatteryTem(it.batteryTem!!.toDouble())
                }
                percent = it.percent
                requireView().findViewById<TextView>(R.id.tv_electricity).text = "${it.percent}%"
                requireView().findViewById<WaveProgress>(R.id.main_wp).setValue(it.percent)
                requireView().findViewById<WaveProgress>(R.id.main_wp).maxValue = 100f
                reftime()
                // Icon bands: 0 to 4 uses ic_battery, 5 to 20 one, 21 to 50 two, 51 to 95 three,
                // and above 95 four. For example, 37 takes ic_battery_two.
                if (percent < 0 || 4 < percent) {
                    if (5 <= percent && 20 >= percent) {
                        requireView().findViewById<ImageView>(R.id.iv_electricity)
                            .setImageResource(R.mipmap.ic_battery_one)
                    } else if (21 <= percent && 50 >= percent) {
                        requireView().findViewById<ImageView>(R.id.iv_electricity)
                            .setImageResource(R.mipmap.ic_battery_two)
                    } else if (51 <= percent && 95 >= percent) {
                        requireView().findViewById<ImageView>(R.id.iv_electricity)
                            .setImageResource(R.mipmap.ic_battery_three)
                    } else if (percent > 95) {
                        requireView().findViewById<ImageView>(R.id.iv_electricity)
                            .setImageResource(R.mipmap.ic_battery_four)
                    }
                } else {
                    requireView().findViewById<ImageView>(R.id.iv_electricity)
                        .setImageResource(R.mipmap.ic_battery)
                }
                // The low-power rule in setMode compares against percent, so it must run after the
                // field is updated.
                setMode()

            }

        }

        RxUtils.doubleClick2(requireView().findViewById(R.id.tv_detection), object : RxUtils.OnEvent {
            override fun onEventClick() {
                startActivity(Intent(requireActivity(), ZSDCGJPowerOptimizationActivity::class.java))
            }

        })

        RxUtils.doubleClick2(requireView().findViewById(R.id.tv_mine), object : RxUtils.OnEvent {
            override fun onEventClick() {
              startActivity(Intent(requireActivity(), ZSDCGJProtectActivity::class.java))
            }

        })

    }

    /**
     * This chooses between a time estimate and the best-saving label, based on how long ago
     * start_detection_time was stored.
     */
    private fun reftime() {
        if (percent == -1) return
        // 15 * 60 * 1000 is 900000 ms. Within 15 minutes of that stored time, the else branch
        // hides the estimate.
        if (Date().time - MmkvUtil.getLong("start_detection_time") >= 15 * 60 * 1000) {
            // The draining estimate allows 10 minutes per percent. It is always computed and saved
            // through getTime's save flag, even when charging replaces it below. For example, 45%
            // gives 7.5, which becomes "7小时30分钟".
            var string = SpannableString(getTime((percent * 10f / 60), 1))
            requireView().findViewById<TextView>(R.id.tv_available_time).visibility = View.VISIBLE
            if (isConnected) {
                requireView().findViewById<TextView>(R.id.tv_tip).text = "正在充电,预计充满剩余"
                // While charging, the missing percentage is used instead, and this value is not
                // saved. For example, 70% gives 30 * 10 / 60 = 5.0, which becomes "5小时0分钟".
                string = SpannableString(getTime(((100 - percent) * 10f / 60), 0))
            } else {
                requireView().findViewById<TextView>(R.id.tv_tip).text = "正在耗电,预计可用"
            }
            // getTime always emits both unit markers, so each span covers the two unit characters
            // at 14dip. The digits keep the TextView's own size.
            string.setSpan(
                AbsoluteSizeSpan(
                    14,
                    true
                ), string.indexOf("小", startIndex = 0, ignoreCase = false),
                string.indexOf("时", startIndex = 0, ignoreCase = false) + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            string.setSpan(
                AbsoluteSizeSpan(
                    14,
                    true
                ), string.indexOf("分", startIndex = 0, ignoreCase = false),
                string.indexOf("钟", startIndex = 0, ignoreCase = false) + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            requireView().findViewById<TextView>(R.id.tv_available_time).text = string
        } else {
            requireView().findViewById<TextView>(R.id.tv_tip).text = "最佳省电状态"
            requireView().findViewById<TextView>(R.id.tv_available_time).visibility = View.GONE
        }
    }

    /**
     * Hours come from the truncated integer part, and minutes from the fractional part times 60,
     * also truncated. For example, 2.25 gives 2 and 15. When save is 1, the raw float is stored
     * through ZSDCGJConfig.
     */
    private fun getTime(time: Float, save: Int): String {
        var h = time.toInt()
        var m = ((time - h) * 60).toInt()
        if (save == 1) {
            ZSDCGJConfig.getInstance().saveTime(time)
        }
        return h.absoluteValue.toString() + "小时" + m.absoluteValue.toString() + "分钟"
    }

    /**
     * On resume, the backdrop, colours and button are restyled using the same 15-minute window as
     * reftime. The estimate text itself is left to reftime.
     */
    override fun onResume() {
        super.onResume()
        if (Date().time - MmkvUtil.getLong("start_detection_time") >= 15 * 60 * 1000) {
            requireView().findViewById<ImageView>(R.id.iv_bg)
                .setImageResource(R.mipmap.icon_home_bat_center)
            requireView().findViewById<TextView>(R.id.tv_available_time).visibility = View.VISIBLE
            if (isConnected) {
                requireView().findViewById<TextView>(R.id.tv_tip).text = "正在充电,预计充满剩余"
            } else {
                requireView().findViewById<TextView>(R.id.tv_tip).text = "正在耗电,预计可用"
            }
            requireView().findViewById<TextView>(R.id.tv_available_time)
                .setTextColor(resources.getColor(R.color.color_FC9234))
            requireView().findViewById<TextView>(R.id.tv_detection)
                .setBackgroundResource(R.drawable.shape_yellow_22)
        } else {
            requireView().findViewById<ImageView>(R.id.iv_bg)
                .setImageResource(R.mipmap.icon_home_bat_center_blue)
            requireView().findViewById<TextView>(R.id.tv_available_time).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_tip).text = "最佳省电状态"
            requireView().findViewById<TextView>(R.id.tv_available_time)
                .setTextColor(resources.getColor(R.color.colorAccent))
            requireView().findViewById<TextView>(R.id.tv_detection)
                .setBackgroundResource(R.drawable.shape_blue_22)
        }
    }

    /**
     * The update check is sent once with the channel from ChannelUtil. Its reply arrives through
     * updateLiveData, which startObserve watches.
     */
    override fun initData() {
        val updateRequest = ZSDCGJUpdateRequest();
        updateRequest.setAppSource("zsdcgj");
        updateRequest.setChannelName(ChannelUtil.getChannel(requireActivity()));
        updateRequest.setConfigKey("version_message_info");
        mViewModel.requestUpdate(updateRequest);
    }

    override fun startObserve() {
        // configValue holds JSON for ZSDCGJUpdateInfoBean. Gson returns null for a null string,
        // and the null check below covers that case.
        mViewModel.updateLiveData().observe(this) {
            val updateInfo =
                Gson().fromJson(it.configValue, ZSDCGJUpdateInfoBean::class.java)
            // The dialog opens only when status is 1, versionId is present, and
            // AppSizeUtils.isUpdata accepts the installed version name against it.
            if (it.status == 1 && updateInfo != null && updateInfo.versionId != null && AppSizeUtils.isUpdata(
                    AppUtils.getAppVersionName(), updateInfo.versionId!!
                )
            ) {
                versionDialogYHD = ZSDCGJNewVersionDialog(
                    requireActivity(),
                    updateInfo.versionId,
                    updateInfo.versionBody,
                    updateInfo.downloadUrl,
                    updateInfo.mustUpdate
                )
                // Each qualifying emission builds a new dialog and overwrites the field.
                versionDialogYHD!!.show()
            }
        }
    }

    /**
     * This picks mode_type from stored settings. The timing schedule takes precedence over
     * low-power saving, and when neither switch is on, nothing changes.
     */
    private fun setMode() {
        var isChange = false
        if (MmkvUtil.getBooleanNew("timimg_switch")) {
            // Times are stored as "HH:mm". Removing the colon and slicing gives, for example,
            // "22:30" → "2230" → 22 and 30. A shorter string would throw on substring.
            var startTime = MmkvUtil.getString("timing_start_time").replace(":", "");
            var start_h = startTime.substring(0, 2).toInt()
            var start_m = startTime.substring(2, 4).toInt()
            var endTime = MmkvUtil.getString("timing_end_time").replace(":", "");

            var end_h = endTime.substring(0, 2).toInt()
            var end_m = endTime.substring(2, 4).toInt()
            if (TimeRangeUtil.isInRange(start_h, start_m, end_h, end_m)) {
                // The comparison is made before writing, so isChange is true only when the stored
                // mode really differs.
                isChange = MmkvUtil.getInt("mode_type") != MmkvUtil.getInt("timing_in_mode")
                MmkvUtil.set("mode_type", MmkvUtil.getInt("timing_in_mode"))
            } else {
                isChange = MmkvUtil.getInt("mode_type") != MmkvUtil.getInt("timing_out_mode")
                MmkvUtil.set("mode_type", MmkvUtil.getInt("timing_out_mode"))
            }
        } else if (MmkvUtil.getBooleanNew("low_power_saving")) {
            // When charging is allowed to end low-power mode, the restore mode wins regardless of
            // the level.
            if (isConnected && MmkvUtil.getBooleanNew("low_power_saving_quit_low")) {
                isChange = MmkvUtil.getInt("mode_type") != MmkvUtil.getInt("low_power_saving_restore_mode")
                MmkvUtil.set("mode_type", MmkvUtil.getInt("low_power_saving_restore_mode"))
            } else {
                // Below the threshold the replacement mode is used, and at or above it the restore
                // mode. With a threshold of 20, a level of 19 switches and 20 restores.
                if (percent < MmkvUtil.getInt("low_power_saving_value")) {
                    isChange = MmkvUtil.getInt("mode_type") != MmkvUtil.getInt("low_power_saving_replac_mode")
                    MmkvUtil.set(
                        "mode_type", MmkvUtil.getInt("low_power_saving_replac_mode")
                    )
                } else {
                    isChange = MmkvUtil.getInt("mode_type") != MmkvUtil.getInt("low_power_saving_restore_mode")
                    MmkvUtil.set(
                        "mode_type", MmkvUtil.getInt("low_power_saving_restore_mode")
                    )
                }
            }
        }
        // Listeners are told only about real changes, so repeated readings do not rebroadcast.
        if (isChange) EventBus.getDefault().post(ZSDCGJMessageWrap.getInstance("update_mode"))
    }

    /**
     * This runs on the main thread, so setMode can read the fields without racing the LiveData
     * observers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(message: ZSDCGJMessageWrap) {
        when (message.message) {
            "update_mode_start" -> {
                setMode()
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any return from the charging screen, whatever the resultCode, suppresses the next
        // automatic launch.
        if (requestCode == 400) isBackCharging = true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This pairs with the register call in initView. Registering the same subscriber twice
        // makes EventBus throw, so the two calls must stay matched.
        EventBus.getDefault().unregister(this)
    }
    override fun initVM(): ZSDCGJMainViewModel {
        return getViewModel()
    }

    override fun setLayoutResId(): Int {
        return R.layout.fragment_new_home
    }
}
