/*
 * Sends a JSON push through OkHttp with the push_key authorization header. The send runs on a new
 * thread, because a blocking network call can't run on Android's main thread.
 */
package com.prirara.mrasildelivery.utils

import android.content.Context
import android.util.Log
import com.prirara.mrasildelivery.R
import okhttp3.*
import org.json.JSONObject
import kotlin.concurrent.thread

/** Posts push notifications to the push service (settings push_url and push_key). */
object NotificationSender {
    /**
     * One client for all pushes, so connections are shared.
     */
    private val client = OkHttpClient()

    fun send(json: JSONObject, context: Context) {
        val request = Request.Builder().url(context.getString(R.string.push_url))
            .header("Authorization", "key=" + context.getString(R.string.push_key))
            .post(RequestBody.create(MediaType.get("application/json"), json.toString())).build()
        // The response is closed unread. Any failure is only logged and never reaches the caller.
        thread { runCatching { client.newCall(request).execute().close() }.onFailure { Log.e("NotificationSender", "push not sent", it) } }
    }
}
