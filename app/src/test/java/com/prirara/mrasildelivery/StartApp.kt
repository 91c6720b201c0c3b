package com.prirara.mrasildelivery

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Starts the app's launcher page under Robolectric and prints what it shows (see README). */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val page = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        println("== ${page.title} (${page.javaClass.simpleName})")
        show(page.window.decorView, "")
    }

    private fun show(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        val words = (view as? TextView)?.let { listOf(it.text, it.hint).filter { !it.isNullOrEmpty() }.joinToString(" / ") }
        if (!words.isNullOrEmpty()) println("$indent${view.javaClass.simpleName}: $words")
        if (view is ViewGroup) (0 until view.childCount).forEach { show(view.getChildAt(it), "$indent  ") }
    }
}
