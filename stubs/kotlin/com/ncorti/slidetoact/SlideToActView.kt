// Stand-in for the slide-to-act control (its served build has none of these members): the values that its
// animations drive, under the names that the animation listeners use.
package com.ncorti.slidetoact

import android.content.Context
import android.util.AttributeSet
import android.view.View

class SlideToActView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var U = 0
    var w = 0
    var y = 0
    var S = 0
    var R = 0
    var a0 = false
    var position = 0

    companion object {
        fun a(view: SlideToActView, position: Int) {
            view.position = position
        }
    }
}
