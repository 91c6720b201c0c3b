package com.prirara.mrasildelivery.network.models

/** The delivery server's answer: whether it worked, its message and, after a login, the user. */
data class ApiResponse(val status: Boolean, val message: String?, val user: UserModel?)
