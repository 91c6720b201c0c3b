/*
 * Relays ValueAnimator updates into a SlideToActView with a numbering that differs from
 * SlideToActAnimationListener: actions 0 to 2 push the animated Int into the view and redraw,
 * while action 3 ignores the animated value.
 */
package unnamed

import android.animation.ValueAnimator
import android.os.Build
import com.ncorti.slidetoact.SlideToActView

/** Animation updates of a [SlideToActView]; [action] selects which of the view's values the animation drives. */
class SlideToActRefreshListener(val action: Int, val target: Any) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        when (action) {
            0 -> {
                val view = target as SlideToActView
                SlideToActView.a(view, valueAnimator.animatedValue as Int)
                view.invalidate()
            }
            1 -> {
                val view = target as SlideToActView
                view.y = valueAnimator.animatedValue as Int
                view.invalidate()
            }
            2 -> {
                val view = target as SlideToActView
                view.w = valueAnimator.animatedValue as Int
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.invalidateOutline()
                }
                view.invalidate()
            }
            3 -> {
                val view = target as SlideToActView
                // Acts once per clearing of a0: the first frame sets it and copies R into U, later
                // frames do nothing, and no invalidate is issued here.
                if (!view.a0) {
                    view.a0 = true
                    view.U = view.R
                }
            }
            else -> throw NullPointerException()
        }
    }
}
