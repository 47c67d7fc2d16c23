package com.rs.palmbattery.butler.util

import com.rs.palmbattery.butler.bean.base.ResultData

/** Runs the call and turns any exception into ResultData.Error. */
suspend fun <T : Any> safeApiCall(call: suspend () -> ResultData<T>): ResultData<T> {
    return try {
        call()
    } catch (e: Exception) {
        ResultData.Error(e)
    }
}
