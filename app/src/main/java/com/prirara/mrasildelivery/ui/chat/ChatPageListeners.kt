/*
 * Chat page listeners. Audio rows play through the page's AudioHelper. The send button records
 * voice notes while it is not activated.
 */
package com.prirara.mrasildelivery.ui.chat

import android.util.Log
import android.view.*
import com.nabinbhandari.android.permissions.PermissionHandler

class ChatPageAdapterListener(private val page: ChatPage) : ChatFirebaseRecycleAdapter.Listener {
    override fun onAudioClick(url: String) = page.getAudioHelper().play(url)
}

/** Holding the inactive send button records a voice note; letting go sends it. */
class SendButtonTouchListener(private val page: ChatPage) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // Returning false lets the ordinary click, which sends typed text, go ahead.
        if (view.isActivated) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> page.getAudioHelper().startRecording()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> page.getAudioHelper().stopRecording()
        }
        // Consuming ACTION_DOWN is what makes the later ACTION_UP or ACTION_CANCEL arrive here.
        return true
    }
}

/** Hears that all of ChatPage.PERMISSIONS are granted. */
class ChatPermissionHandler : PermissionHandler() {
    override fun onGranted() {
        Log.d("ChatPermissionHandler", "chat permissions granted")
    }
}
