package com.prirara.mrasildelivery.ui.auth

import android.os.Bundle
import com.prirara.mrasildelivery.R
import com.prirara.mrasildelivery.ui.BaseActivity
import unnamed.ForgetPasswordClickListener

/** Sends a code to the driver's phone, to verify it on VerifyPhonePage. */
class ForgetPassword : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        show(R.layout.activity_forget_password, { ForgetPasswordClickListener(it, this) }, R.id.back, R.id.send_code)
    }
}
