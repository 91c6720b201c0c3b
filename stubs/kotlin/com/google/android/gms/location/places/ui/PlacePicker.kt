// Stand-in for Play services' place picker and Place (not served here): the picker's intent asks for a place,
// and its result carries the place as the extras "latitude" and "longitude".
package com.google.android.gms.location.places.ui

import android.app.Activity
import android.content.*
import com.google.android.gms.location.places.Place
import com.google.android.gms.maps.model.LatLng

object PlacePicker {
    const val ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE"

    fun getPlace(context: Context, data: Intent?) = data?.takeIf { it.hasExtra("latitude") && it.hasExtra("longitude") }
        ?.let { Place(LatLng(it.getDoubleExtra("latitude", 0.0), it.getDoubleExtra("longitude", 0.0))) }

    class IntentBuilder {
        /**
         * Sets only the action, while Play services' builder throws when Play services is
         * unavailable.
         */
        fun build(activity: Activity) = Intent(ACTION_PICK_PLACE)
    }
}
