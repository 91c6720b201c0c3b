package com.prirara.messaging.chat.data.models

import com.prirara.mrasildelivery.data.chat.models.ChatUserModel

/** One message of an order chat: its text, image URL, location or audio URL, with its time and sender. */
data class ChatMessage(
    var id: String? = null,
    var message: String? = null,
    var time: String? = null,
    var user: ChatUserModel? = null,
    var image: String? = null,
    var location: ChatLocation? = null,
    var audio: String? = null
)

/** A place sent in the chat. */
data class ChatLocation(var latitude: String? = null, var longitude: String? = null)
