package com.rs.palmbattery.butler.util

object AppSizeUtils {
    /**
     * True when offered is a higher dotted version than installed, part by part: 1.0.9 < 1.0.10.
     */
    fun isUpdata(installed: String, offered: String): Boolean {
        val old = installed.split(".").map { it.toIntOrNull() ?: 0 }
        val new = offered.split(".").map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(old.size, new.size)) {
            val o = old.getOrElse(i) { 0 }
            val n = new.getOrElse(i) { 0 }
            if (n != o) return n > o
        }
        return false
    }
}
