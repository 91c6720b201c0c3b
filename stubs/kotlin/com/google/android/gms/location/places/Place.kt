// Stand-in for Play services' Place (not served here), as the stand-in place picker returns it.
package com.google.android.gms.location.places

import com.google.android.gms.maps.model.LatLng

/**
 * Holds only the position, while Play services' Place also has a name, address and id.
 */
class Place(val latLng: LatLng)
