/*
 * Sends form-encoded POSTs to the delivery server and returns each answer as LiveData. Every
 * public method passes a path to post, and Retrofit resolves that path against the server_url
 * base. post enqueues the call and returns a new LiveData that gets exactly one ApiResponse.
 */
package com.prirara.mrasildelivery.network

import android.app.Application
import androidx.lifecycle.*
import com.prirara.mrasildelivery.R
import com.prirara.mrasildelivery.network.models.ApiResponse
import retrofit2.*
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.*

interface DeliveryApi {
    @FormUrlEncoded
    @POST
    fun post(@Url path: String, @FieldMap fields: Map<String, String>): Call<ApiResponse>
}

/** Posts the pages' fields to the delivery server (setting server_url). */
class DeliveryViewModel(application: Application) : AndroidViewModel(application) {
    private val api = Retrofit.Builder().baseUrl(application.getString(R.string.server_url))
        .addConverterFactory(GsonConverterFactory.create()).build().create(DeliveryApi::class.java)

    fun login(fields: HashMap<String, String>) = post("login", fields)

    fun sendCode(fields: HashMap<String, String>) = post("send_code", fields)

    fun verifyCode(fields: HashMap<String, String>) = post("verify_code", fields)

    fun contactUs(fields: HashMap<String, String>) = post("contact_us", fields)

    /**
     * postValue works from any thread. An empty body, as Retrofit gives for an HTTP error status,
     * becomes status false with the HTTP reason phrase. A network failure becomes status false
     * with the exception's message. Either way the observer always hears back.
     */
    private fun post(path: String, fields: Map<String, String>): LiveData<ApiResponse> {
        val answer = MutableLiveData<ApiResponse>()
        api.post(path, fields).enqueue(object : Callback<ApiResponse> {
            override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) =
                answer.postValue(response.body() ?: ApiResponse(false, response.message(), null))

            override fun onFailure(call: Call<ApiResponse>, t: Throwable) = answer.postValue(ApiResponse(false, t.message, null))
        })
        return answer
    }
}
