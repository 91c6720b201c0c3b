package com.prirara.mrasildelivery

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import app.activity.result.ActivityStarter
import com.ncorti.slidetoact.SlideToActView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import unnamed.*

@RunWith(RobolectricTestRunner::class)
class LibraryPartsTest {
    private val animator = ValueAnimator.ofInt(0, 42).apply { setCurrentFraction(1f) }

    /** Runs [action] of a listener made by [listener] on a new view, and asserts that it was redrawn. */
    private fun run(listener: (Int, Any) -> ValueAnimator.AnimatorUpdateListener, action: Int, view: SlideToActView = SlideToActView(RuntimeEnvironment.getApplication(), null)) =
        view.also { listener(action, it).onAnimationUpdate(animator) }

    @Test
    fun `slide-to-act listeners write the animated value into the view and redraw`() {
        val animation = (0..4).map { run(::SlideToActAnimationListener, it) }
        assertEquals(listOf(42, 42, 42, 42, 42), listOf(animation[0].U, animation[1].w, animation[2].position, animation[3].y, animation[4].S))
        val refresh = (0..2).map { run(::SlideToActRefreshListener, it) }
        assertEquals(listOf(42, 42, 42), listOf(refresh[0].position, refresh[1].y, refresh[2].w))
        assertTrue((animation + refresh).all { shadowOf(it).wasInvalidated() })
        val view = run(::SlideToActRefreshListener, 3, SlideToActView(RuntimeEnvironment.getApplication(), null).apply { R = 7 })
        view.R = 9
        assertEquals(7 to true, run(::SlideToActRefreshListener, 3, view).U to view.a0)
        assertFalse(run(::SlideToActAnimationListener, 1, view).a0)
    }

    @Test
    fun `activity starter starts its intent for its request code, and nothing without one`() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ActivityStarter(Intent("app.START"), activity, 7).run()
        ActivityStarter(null, null, 8).run()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals("app.START" to 7, started.intent.action to started.requestCode)
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }
}
