package com.prirara.mrasildelivery.network.models

/** The logged-in driver, as the server returns it; kept under Hawk key "user". */
data class UserModel(var id: Int = 0, var name: String? = null, var image: String? = null, var email: String? = null)
