package com.prirara.mrasildelivery

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import app.activity.result.ActivityStarter
import com.ncorti.slidetoact.SlideToActView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.SlideToActAnimationListener
import unnamed.SlideToActRefreshListener

@RunWith(RobolectricTestRunner::class)
class LibraryPartsTest {
    private val animator = ValueAnimator.ofInt(0, 42).apply { setCurrentFraction(1f) }

    private fun slider() = SlideToActView(RuntimeEnvironment.getApplication(), null).apply { a0 = true }

    private fun drives(listener: (Int, SlideToActView) -> ValueAnimator.AnimatorUpdateListener, vararg values: (SlideToActView) -> Int) {
        values.forEachIndexed { action, value ->
            val view = slider()
            listener(action, view).onAnimationUpdate(animator)
            assertEquals("action $action", 42, value(view))
            assertTrue(shadowOf(view).wasInvalidated())
        }
    }

    @Test
    fun `slide-to-act listeners write the animated value into the view and redraw`() {
        drives(::SlideToActAnimationListener, { it.U }, { it.w }, { it.position }, { it.y }, { it.S })
        drives(::SlideToActRefreshListener, { it.position }, { it.y }, { it.w })
        assertFalse(slider().also { SlideToActAnimationListener(1, it).onAnimationUpdate(animator) }.a0)
        val view = slider().apply { a0 = false; R = 7 }
        SlideToActRefreshListener(3, view).onAnimationUpdate(animator)
        view.R = 9
        SlideToActRefreshListener(3, view).onAnimationUpdate(animator)
        assertEquals(7, view.U)
        assertTrue(view.a0)
    }

    @Test
    fun `activity starter starts its intent for its request code, and nothing without one`() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ActivityStarter(Intent("app.START"), activity, 7).run()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals("app.START", started.intent.action)
        assertEquals(7, started.requestCode)
        ActivityStarter(null, null, 8).run()
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }
}
