/*
 * Pairs a fixed id with a title and uri that can be changed.
 */
package com.rs.palmbattery.butler.ui.alarm.alarmclock.bean

data class AlarmSound (val id:Int,var title:String,var uri:String)
