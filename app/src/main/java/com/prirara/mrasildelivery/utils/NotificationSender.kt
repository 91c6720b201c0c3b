package com.prirara.mrasildelivery.utils

import android.content.Context
import android.util.Log
import com.prirara.mrasildelivery.R
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

/** Posts push notifications to the push service (settings push_url and push_key). */
object NotificationSender {
    private val client = OkHttpClient()

    fun send(json: JSONObject, context: Context) {
        val request = Request.Builder().url(context.getString(R.string.push_url))
            .header("Authorization", "key=" + context.getString(R.string.push_key))
            .post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), json.toString()))
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e("NotificationSender", "push not sent", e)
            }

            override fun onResponse(call: Call, response: Response) {
                Log.d("NotificationSender", "push answered ${response.code()}")
                response.close()
            }
        })
    }
}
