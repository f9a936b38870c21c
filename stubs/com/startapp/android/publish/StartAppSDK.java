/*
 * Stand-in for StartApp's StartAppSDK, an ad network that is not rebuilt here: init does nothing.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {

	public static void init(Context context, String appId, boolean returnAds) {
	}
}
