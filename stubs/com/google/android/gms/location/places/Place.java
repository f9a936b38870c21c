/*
 * Stand-in for Place from Google Play services' places library (play-services-places), which no
 * registry here serves. LatLng is the real one, from play-services-maps.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {

	CharSequence getName();

	LatLng getLatLng();
}
