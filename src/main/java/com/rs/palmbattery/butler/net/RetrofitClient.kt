package com.rs.palmbattery.butler.net

import com.rs.palmbattery.butler.bean.ZSDCGJFeedbackBean
import com.rs.palmbattery.butler.bean.ZSDCGJUpdateBean
import com.rs.palmbattery.butler.bean.ZSDCGJUpdateRequest
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

class BaseResponse<T>(val code: Int, val message: String?, val data: T)

interface ApiService {
    @POST("api/feedback")
    suspend fun getFeedResult(@Body bean: ZSDCGJFeedbackBean): BaseResponse<String>

    @POST("api/config")
    suspend fun getUpdate(@Body request: ZSDCGJUpdateRequest): BaseResponse<ZSDCGJUpdateBean>
}

/**
 * type names the app's server to ask; this app has one, at baseUrl.
 */
class RetrofitClient(val type: Int) {

    companion object {
        /** The server's address: the system property "butler.server", else the stand-in on this machine. */
        var baseUrl: String = System.getProperty("butler.server") ?: "http://127.0.0.1:8765/"
    }

    fun getService(): ApiService = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)
}
