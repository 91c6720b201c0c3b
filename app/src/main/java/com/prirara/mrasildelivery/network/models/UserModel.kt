package com.prirara.mrasildelivery.network.models

/** The logged-in driver, kept under Hawk key "user". */
data class UserModel(var id: Int = 0, var name: String? = null, var image: String? = null, var email: String? = null)

/** The delivery server's answer. */
data class ApiResponse(val status: Boolean, val message: String?, val user: UserModel?)
