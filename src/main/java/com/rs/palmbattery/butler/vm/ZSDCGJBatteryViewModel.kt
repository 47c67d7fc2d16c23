/*
 * Listens for battery-change and power connect/disconnect broadcasts for as long as the ViewModel
 * lives. It republishes them as two LiveData streams: a percent with temperature text, and a
 * plugged state. The receiver is registered on the application context in init and unregistered in
 * onCleared. Both sources of plug state, the dedicated broadcasts and the plugged extra in each
 * battery reading, go through setConnected, so they share its change-only posting.
 */
package com.rs.palmbattery.butler.vm

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Follows the system's battery broadcasts. ACTION_BATTERY_CHANGED is sticky, so the first reading
 * arrives as soon as the receiver is registered.
 */
class ZSDCGJBatteryViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * percent is already scaled by 100/scale; batteryTem is the temperature in degrees as text, or
     * null when the reading had no temperature extra.
     */
    class BatteryChangeEvent(val percent: Int, val batteryTem: String?)
    class BatteryConnectEvent(val isConnected: Boolean)

    private val batteryChange = MutableLiveData<BatteryChangeEvent>()
    private val batteryConnect = MutableLiveData<BatteryConnectEvent>()

    private val receiver = object : BroadcastReceiver() {
        /**
         * The receiver is registered without a handler, so onReceive runs on the main thread,
         * which LiveData.setValue requires.
         */
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_POWER_CONNECTED -> setConnected(true)
                Intent.ACTION_POWER_DISCONNECTED -> setConnected(false)
                Intent.ACTION_BATTERY_CHANGED -> {
                    // Missing extras fall back to level 0 and scale 100, so a reading without them
                    // reports 0%.
                    val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
                    val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
                    // EXTRA_TEMPERATURE is in tenths of a degree: 315 is 31.5 °C.
                    val tem = if (intent.hasExtra(BatteryManager.EXTRA_TEMPERATURE))
                        (intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0).toString() else null
                    // Any nonzero EXTRA_PLUGGED value counts as connected. This is set before the
                    // percent is posted, so the connect event reaches observers first.
                    setConnected(intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0)
                    // Integer division truncates: level 45 of scale 100 gives 45, and level 7 of
                    // scale 8 gives 700 / 8 = 87.
                    batteryChange.value = BatteryChangeEvent(level * 100 / scale, tem)
                }
            }
        }
    }

    init {
        val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        filter.addAction(Intent.ACTION_POWER_CONNECTED)
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED)
        application.registerReceiver(receiver, filter)
    }

    /** Posts the plugged state at the first reading and then only when it changes. */
    private fun setConnected(connected: Boolean) {
        if (batteryConnect.value?.isConnected != connected) batteryConnect.value = BatteryConnectEvent(connected)
    }

    fun batteryChangeLiveData(): LiveData<BatteryChangeEvent> = batteryChange

    fun batteryConnectLiveData(): LiveData<BatteryConnectEvent> = batteryConnect

    /**
     * This undoes the init registration; otherwise the application context would keep holding the
     * receiver, and through it this ViewModel, after it is cleared.
     */
    override fun onCleared() {
        getApplication<Application>().unregisterReceiver(receiver)
    }
}
