/*
 * Wraps one mutable message string; the private constructor means instances come only from
 * getInstance, which builds a new object on each call.
 */
package com.rs.palmbattery.butler.ui.alarm.alarmclock.bean

class EventMessage {
    var message: String

    private constructor(message: String) {
        this.message = message
    }

    companion object {
        fun getInstance(message: String): EventMessage {
            return EventMessage(message)
        }
    }

}
