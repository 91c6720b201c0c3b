package com.prirara.mrasildelivery

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import stubs.DeliveryServer
import java.io.File

private val server by lazy { DeliveryServer.start(8099, File("../stubs/users.tsv")) }

/** Starts the stand-in server of stubs/ once, where the app's settings point. */
fun startServer() {
    server
}

/** Runs the main looper until [done] holds, for ten seconds at most. */
fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
