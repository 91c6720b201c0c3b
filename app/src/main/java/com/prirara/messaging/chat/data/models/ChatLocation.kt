package com.prirara.messaging.chat.data.models

/** A place sent in the chat. */
data class ChatLocation(var latitude: String? = null, var longitude: String? = null)
