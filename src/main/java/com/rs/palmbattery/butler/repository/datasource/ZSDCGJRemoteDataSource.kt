/*
 * Sends feedback and update-status requests to a remote service and turns each response into a
 * ResultData. Each public suspend function runs its private request inside safeApiCall, and each
 * request builds a new service from RetrofitClient(2) and calls one endpoint.
 */
package com.rs.palmbattery.butler.repository.datasource

import com.rs.palmbattery.butler.bean.ZSDCGJFeedbackBean
import com.rs.palmbattery.butler.bean.ZSDCGJUpdateBean
import com.rs.palmbattery.butler.bean.ZSDCGJUpdateRequest
import com.rs.palmbattery.butler.bean.base.ResultData
import com.rs.palmbattery.butler.net.RetrofitClient
import com.rs.palmbattery.butler.util.safeApiCall

import java.io.IOException

class ZSDCGJRemoteDataSource {

    suspend fun feedback(bean: ZSDCGJFeedbackBean)= safeApiCall {
        requestFeedback(bean)
    }

    private suspend fun requestFeedback(bean: ZSDCGJFeedbackBean): ResultData<String> {
        val api = RetrofitClient(2).getService()
        val result = api.getFeedResult(bean)
        // Only code 200 yields Success; any other code becomes an Error whose IOException message
        // ends with the server's message.
        if(result.code == 200) {
            return ResultData.Success(result.data)
        }else {
            return ResultData.Error(IOException("Failed to get feedback${result.message}"))
        }
    }

    suspend fun getUpdateStatus(request: ZSDCGJUpdateRequest)= safeApiCall {
        updateStatus(request)
    }

    private suspend fun updateStatus(request: ZSDCGJUpdateRequest):ResultData<ZSDCGJUpdateBean>{
        val api = RetrofitClient(2).getService()
        val result = api.getUpdate(request)
        // Same status mapping as requestFeedback, with the update payload as the Success value.
        if(result.code == 200) {
            return ResultData.Success(result.data)
        }else {
            return ResultData.Error(IOException("Failed to a${result.message}"))
        }
    }
}
