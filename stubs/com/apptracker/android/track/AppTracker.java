/*
 * Stand-in for Leadbolt's AppTracker, an ad network that is not rebuilt here: startSession does
 * nothing.
 */
package com.apptracker.android.track;

import android.content.Context;

public class AppTracker {

	public static void startSession(Context context, String apiKey) {
	}
}
