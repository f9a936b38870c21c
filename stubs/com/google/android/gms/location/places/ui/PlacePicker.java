/*
 * Stand-in for PlacePicker from Google Play services' places library (play-services-places),
 * which no registry here serves; the picker itself is a screen of the Google Play services app.
 * The picker's result intent carries the chosen place in three extras: EXTRA_NAME (a String),
 * EXTRA_LATITUDE and EXTRA_LONGITUDE (doubles).
 */
package com.google.android.gms.location.places.ui;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlacePicker {

	public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";
	public static final String EXTRA_NAME = "place_name";
	public static final String EXTRA_LATITUDE = "place_latitude";
	public static final String EXTRA_LONGITUDE = "place_longitude";

	public static Place getPlace(Intent intent, Context context) {
		final String name = intent.getStringExtra(EXTRA_NAME);
		final LatLng latLng = new LatLng(intent.getDoubleExtra(EXTRA_LATITUDE, 0),
				intent.getDoubleExtra(EXTRA_LONGITUDE, 0));
		return new Place() {
			public CharSequence getName() {
				return name;
			}

			public LatLng getLatLng() {
				return latLng;
			}
		};
	}

	public static class IntentBuilder {

		public Intent build(Context context)
				throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
			return new Intent(ACTION_PICK_PLACE);
		}
	}
}
