/*
 * The login, forgot-password and verify-phone pages. Each page shows its layout and hands its
 * buttons to its click listener, numbered by their order in show.
 */
package com.prirara.mrasildelivery.ui.auth

import android.os.Bundle
import com.prirara.mrasildelivery.R
import com.prirara.mrasildelivery.ui.BaseActivity
import unnamed.*

/** The launcher page. */
class Login : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Actions: forgot_password is 0, sign_up is 1, login is 2.
        show(R.layout.activity_login, { LoginClickListener(it, this) }, R.id.forgot_password, R.id.sign_up, R.id.login)
    }
}

class ForgetPassword : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Actions: back is 0, send_code is 1. ForgetPasswordObserver reads this page's phone for
        // the verify page's extra.
        show(R.layout.activity_forget_password, { ForgetPasswordClickListener(it, this) }, R.id.back, R.id.send_code)
    }
}

/** Verifies the code sent to the phone of the extra "phone". */
class VerifyPhonePage : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra leaves phone empty rather than null.
        phone = intent.getStringExtra("phone") ?: ""
        show(R.layout.activity_verify_phone, { VerifyPhoneClickListener(it, this) }, R.id.back, R.id.resend_code, R.id.verify)
    }
}
