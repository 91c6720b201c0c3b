/*
 * The sender of a chat message; its defaulted fields allow building without arguments.
 */
package com.prirara.mrasildelivery.data.chat.models

data class ChatUserModel(
    var id: String? = null,
    var name: String? = null,
    var image: String? = null,
    var email: String? = null,
    var type: String? = null
)
