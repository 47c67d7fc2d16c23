/*
 * Pairs a name with an Int resource value; both can be reassigned.
 */
package com.rs.palmbattery.butler.ui.alarm.alarmclock.bean

data class Menu (var name: String,var resource: Int)
