/*
 * Stand-in for AdMob's AdView (Google Mobile Ads SDK), which no registry here serves. Ad networks
 * are not rebuilt: with no network here, loadAd reports a failed load to the listener once loadAd
 * has returned.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	/** The failure that a load reports here: no network. */
	static final int NETWORK_ERROR = 2;

	private AdListener adListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (adListener != null) {
					adListener.onAdFailedToLoad(NETWORK_ERROR);
				}
			}
		});
	}

	public void pause() {
	}
}
