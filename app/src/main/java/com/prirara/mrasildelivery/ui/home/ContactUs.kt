/*
 * The contact page: back is action 0 and send is action 1. ContactUsObserver, built for this page,
 * closes it once the server accepts.
 */
package com.prirara.mrasildelivery.ui.home

import android.os.Bundle
import com.prirara.mrasildelivery.R
import com.prirara.mrasildelivery.ui.BaseActivity
import unnamed.ContactUsClickListener

class ContactUs : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        show(R.layout.activity_contact_us, { ContactUsClickListener(it, this) }, R.id.back, R.id.send)
    }
}
