package com.rs.palmbattery.butler.util

import android.os.SystemClock
import android.view.View

object RxUtils {

    interface OnEvent {
        fun onEventClick()
    }

    /** A click that ignores repeats within a second of the last one it passed on. */
    fun doubleClick2(view: View, onEvent: OnEvent) {
        var lastClick = 0L
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (lastClick == 0L || now - lastClick >= 1000) {
                lastClick = now
                onEvent.onEventClick()
            }
        }
    }
}
