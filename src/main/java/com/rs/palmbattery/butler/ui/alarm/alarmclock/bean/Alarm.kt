/*
 * Holds one alarm's settings in mutable fields, so an instance can be changed in place, while
 * equals, hashCode and copy come from the data class.
 */
package com.rs.palmbattery.butler.ui.alarm.alarmclock.bean

data class Alarm (
    var id:Int,
    var timeInMinutes: Int,
    var days:Int,
    var isEnabled:Boolean,
    var soundTitle:String,
    var soundUri:String,
    var label:String,
    var volume:Int,
    var delayTimeInMinutes:Int
) {
    /**
     * Lists every field and puts single quotes around the four string values.
     */
    override fun toString(): String {
        return "Alarm(id=$id, timeInMinutes=$timeInMinutes, days=$days, isEnabled=$isEnabled, soundTitle='$soundTitle', soundUri='$soundUri', label='$label', volume=$volume, delayTimeInMinutes=$delayTimeInMinutes)"
    }
}
