package com.prirara.mrasildelivery.ui.auth

import android.os.Bundle
import com.prirara.mrasildelivery.R
import com.prirara.mrasildelivery.ui.BaseActivity
import unnamed.LoginClickListener

/** The launcher page: log in, or go to the forgotten password or sign-up pages. */
class Login : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        show(R.layout.activity_login, { LoginClickListener(it, this) }, R.id.forgot_password, R.id.sign_up, R.id.login)
    }
}
