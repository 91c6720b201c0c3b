package com.prirara.mrasildelivery.ui

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.prirara.mrasildelivery.network.DeliveryViewModel

/** What the login, password, verify and contact pages share with their click listeners. */
open class BaseActivity : AppCompatActivity() {
    /** The phone number the page works on, with its dial code once the listener has added it. */
    var phone = ""

    val viewModel: DeliveryViewModel by lazy { ViewModelProvider(this).get(DeliveryViewModel::class.java) }

    /** True when the device has a connected network. */
    fun CheckConnectivity(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }

    /** Shows [layout] and gives the view of each id in [actionViews] the click listener of its action number. */
    protected fun show(layout: Int, listener: (Int) -> View.OnClickListener, vararg actionViews: Int) {
        setContentView(layout)
        actionViews.forEachIndexed { action, id -> findViewById<View>(id).setOnClickListener(listener(action)) }
    }
}
