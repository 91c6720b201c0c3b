package com.prirara.mrasildelivery.network.models

/** The logged-in driver, as the server returns it; kept under Hawk key "user". */
data class UserModel(var id: Int = 0, var name: String? = null, var image: String? = null, var email: String? = null)

/** The delivery server's answer: whether it worked, its message and, after a login, the user. */
data class ApiResponse(val status: Boolean, val message: String?, val user: UserModel?)
