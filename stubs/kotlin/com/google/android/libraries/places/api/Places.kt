// Stand-in for the Places SDK (not served here): it only has to be started.
package com.google.android.libraries.places.api

import android.content.Context

object Places {
    /**
     * Ignores the key, which the real SDK stores for its clients.
     */
    fun initialize(context: Context, apiKey: String) {}
}
