package com.rs.palmbattery.butler.config

import com.rs.palmbattery.butler.util.MmkvUtil

/**
 * The battery figures that outlive a screen, kept in MmkvUtil.
 */
class ZSDCGJConfig private constructor() {

    companion object {
        private val instance = ZSDCGJConfig()
        fun getInstance() = instance
    }

    /** The home tab's last discharge estimate, in hours. */
    val remainingHours: Float
        get() = MmkvUtil.getFloat("remaining_hours")

    fun saveTime(hours: Float) {
        MmkvUtil.set("remaining_hours", hours)
    }

    var chargingTime: Float
        get() = MmkvUtil.getFloat("charging_time")
        set(hours) = MmkvUtil.set("charging_time", hours)

    /** The last battery temperature in °C, as text. */
    val batteryTem: String
        get() = MmkvUtil.getString("battery_tem")

    fun saveBatteryTem(celsius: Double) {
        MmkvUtil.set("battery_tem", celsius.toString())
    }
}
