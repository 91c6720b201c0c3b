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
    @Test
    fun `slide-to-act listeners write the animated value into the view and redraw`() {
        val view = SlideToActView(RuntimeEnvironment.getApplication(), null).apply { R = 7 }
        val animator = ValueAnimator.ofInt(0, 42).apply { setCurrentFraction(1f) }
        val read = listOf({ view.U }, { view.w }, { view.position }, { view.y }, { view.S }, { view.position }, { view.y }, { view.w })
        read.forEachIndexed { index, value ->
            (if (index < 5) SlideToActAnimationListener(index, view) else SlideToActRefreshListener(index - 5, view)).onAnimationUpdate(animator)
            assertEquals(42 to true, value() to shadowOf(view).wasInvalidated())
            view.U = 0
            shadowOf(view).clearWasInvalidated()
        }
        repeat(2) { SlideToActRefreshListener(3, view).onAnimationUpdate(animator).also { view.R = 9 } }
        assertEquals(7 to true, view.U to view.a0)
    }

    @Test
    fun `activity starter starts its intent for its request code, and nothing without one`() {
        val activity = Robolectric.setupActivity(Activity::class.java)
        ActivityStarter(Intent("app.START"), activity, 7).run()
        ActivityStarter(null, null, 8).run()
        assertEquals("app.START" to 7, shadowOf(activity).nextStartedActivityForResult.run { intent.action to requestCode })
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }
}
