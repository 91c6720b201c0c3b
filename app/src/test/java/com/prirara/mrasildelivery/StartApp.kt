package com.prirara.mrasildelivery

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.prirara.mrasildelivery.ui.auth.Login
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Starts the app on its launcher page under Robolectric and prints what the page shows (see README). */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val page = Robolectric.buildActivity(Login::class.java).setup().get()
        println("== ${page.title}")
        show(page.window.decorView)
    }

    private fun show(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) println("${view.javaClass.simpleName}: ${view.text} ${view.hint ?: ""}")
        if (view is ViewGroup) (0 until view.childCount).forEach { show(view.getChildAt(it)) }
    }
}
