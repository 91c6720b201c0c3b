package com.prirara.mrasildelivery

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import stubs.DeliveryServer
import java.nio.file.Paths

private val server by lazy { DeliveryServer.start(8099, Paths.get("../stubs/users.tsv")) }

/** Starts the stand-in server of stubs/ once, where the app's settings point. */
fun startServer() {
    server
}

/** Runs the main looper until [done] holds, for at most ten seconds. */
fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

fun Activity.click(id: Int) = findViewById<View>(id).performClick()
