/*
 * Stand-in for AdMob's AdRequest (Google Mobile Ads SDK), which no registry here serves. With no
 * ad server to send it to, the request carries nothing.
 */
package com.google.android.gms.ads;

public final class AdRequest {

	public static final String DEVICE_ID_EMULATOR = "emulator";

	public static final class Builder {

		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
