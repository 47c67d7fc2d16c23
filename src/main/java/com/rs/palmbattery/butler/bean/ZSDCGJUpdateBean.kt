package com.rs.palmbattery.butler.bean

/** configValue is the JSON text of a ZSDCGJUpdateInfoBean. */
class ZSDCGJUpdateBean(val status: Int, val configValue: String?)
