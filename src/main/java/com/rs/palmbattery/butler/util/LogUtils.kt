/*
 * Writes error-level log lines under one fixed tag, "butler".
 */
package com.rs.palmbattery.butler.util

import android.util.Log

object LogUtils {
    fun e(message: String) {
        Log.e("butler", message)
    }
}
