/*
 * Relays ValueAnimator updates into a SlideToActView: each action code copies the animated Int
 * into one of the view's values, or hands it to the class-level a method, and then redraws the
 * view. The target and the animated value are cast on every frame, so the animator must produce
 * Int values and be paired with a SlideToActView.
 */
package unnamed

import android.animation.ValueAnimator
import android.os.Build
import com.ncorti.slidetoact.SlideToActView

/** Animation updates of a [SlideToActView]; [action] selects which of the view's values the animation drives. */
class SlideToActAnimationListener(val action: Int, val target: Any) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        when (action) {
            0 -> {
                val view = target as SlideToActView
                view.U = valueAnimator.animatedValue as Int
                view.invalidate()
            }
            1 -> {
                val view = target as SlideToActView
                // Action 1 clears a0 on every frame; SlideToActRefreshListener action 3 sets it
                // again and copies R into U once.
                view.a0 = false
                view.w = valueAnimator.animatedValue as Int
                // invalidateOutline exists only from API 21 (Lollipop), so older devices get just
                // invalidate.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.invalidateOutline()
                }
                view.invalidate()
            }
            2 -> {
                val view = target as SlideToActView
                SlideToActView.a(view, valueAnimator.animatedValue as Int)
                view.invalidate()
            }
            3 -> {
                val view = target as SlideToActView
                view.y = valueAnimator.animatedValue as Int
                view.invalidate()
            }
            4 -> {
                val view = target as SlideToActView
                view.S = valueAnimator.animatedValue as Int
                view.invalidate()
            }
            else -> throw NullPointerException()
        }
    }
}
