/*
 * The base of the pages. It holds the phone that observers read, a lazily fetched view model, a
 * connectivity check, and show, which sets the layout and wires click listeners by action number.
 */
package com.prirara.mrasildelivery.ui

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.prirara.mrasildelivery.network.DeliveryViewModel

/** What the pages share with their click listeners. */
open class BaseActivity : AppCompatActivity() {
    var phone = ""

    /**
     * Scoped to this activity by ViewModelProvider and fetched on first use.
     */
    val viewModel: DeliveryViewModel by lazy { ViewModelProvider(this).get(DeliveryViewModel::class.java) }

    /**
     * False when there is no active network at all.
     */
    fun CheckConnectivity(context: Context) =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true

    /** Shows [layout]; the views of [actionViews] click their action numbers. */
    protected fun show(layout: Int, listener: (Int) -> View.OnClickListener, vararg actionViews: Int) {
        setContentView(layout)
        // The position in actionViews is the action number: in show(layout, f, a, b), view a
        // clicks action 0 and view b clicks action 1. Each id must be in the layout.
        actionViews.forEachIndexed { action, id -> findViewById<View>(id).setOnClickListener(listener(action)) }
    }
}
