package com.prirara.mrasildelivery.ui.chat

import android.view.MotionEvent
import android.view.View

/** While the send button is inactive (no text), holding it records a voice note and letting go sends it. */
class SendButtonTouchListener(private val page: ChatPage) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        if (view.isActivated) {
            return false
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> page.getAudioHelper().startRecording()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> page.getAudioHelper().stopRecording()
        }
        return true
    }
}
