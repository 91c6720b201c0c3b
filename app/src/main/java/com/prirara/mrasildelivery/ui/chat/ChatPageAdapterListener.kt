package com.prirara.mrasildelivery.ui.chat

/** Plays an audio message that is tapped in the list, through the page's AudioHelper. */
class ChatPageAdapterListener(private val page: ChatPage) : ChatFirebaseRecycleAdapter.Listener {
    override fun onAudioClick(url: String) = page.getAudioHelper().play(url)
}
