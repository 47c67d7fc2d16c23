/*
 * Wraps a text message posted on EventBus; each getInstance call makes a new instance.
 */
package com.rs.palmbattery.butler.bean

class ZSDCGJMessageWrap private constructor(val message: String) {

    companion object {
        fun getInstance(message: String): ZSDCGJMessageWrap {
            return ZSDCGJMessageWrap(message)
        }
    }
}
