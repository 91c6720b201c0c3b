package com.prirara.mrasildelivery.ui.auth

import android.os.Bundle
import com.prirara.mrasildelivery.R
import com.prirara.mrasildelivery.ui.BaseActivity
import unnamed.VerifyPhoneClickListener

/** Verifies the code sent to the phone that the opening page hands over as the extra "phone". */
class VerifyPhonePage : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        phone = intent.getStringExtra("phone") ?: ""
        show(R.layout.activity_verify_phone, { VerifyPhoneClickListener(it, this) }, R.id.back, R.id.resend_code, R.id.verify)
    }
}
