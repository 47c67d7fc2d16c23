/*
 * StateWrapper boxes a TimerState, whose only value is Idle.
 */
package com.rs.palmbattery.butler.ui.alarm.bean

enum class TimerState {
    Idle
}

data class StateWrapper(val state: TimerState)
