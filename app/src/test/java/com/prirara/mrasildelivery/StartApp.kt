package com.prirara.mrasildelivery

import android.view.*
import android.widget.TextView
import com.prirara.mrasildelivery.ui.auth.Login
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*

/** Starts the app on its launcher page under Robolectric and prints what the page shows (see README). */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() = show(Robolectric.buildActivity(Login::class.java).setup().get().window.decorView)

    private fun show(view: View) {
        if (view is TextView && view.isShown) println("${view.javaClass.simpleName}: ${view.text} ${view.hint ?: ""}")
        if (view is ViewGroup) (0 until view.childCount).forEach { show(view.getChildAt(it)) }
    }
}
