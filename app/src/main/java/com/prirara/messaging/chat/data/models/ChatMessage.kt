/*
 * Chat message and location models for Firebase. Every field is nullable with a null default,
 * which gives the no-argument constructor that snapshot mapping needs.
 */
package com.prirara.messaging.chat.data.models

import com.prirara.mrasildelivery.data.chat.models.ChatUserModel

/** A text, image, location or audio message of an order chat. */
data class ChatMessage(
    var id: String? = null,
    var message: String? = null,
    var time: String? = null,
    var user: ChatUserModel? = null,
    var image: String? = null,
    var location: ChatLocation? = null,
    var audio: String? = null
)

data class ChatLocation(var latitude: String? = null, var longitude: String? = null)
