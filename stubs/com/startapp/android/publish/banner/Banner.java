/*
 * Stand-in for StartApp's Banner, an ad network that is not rebuilt here. It shows and hides
 * itself and keeps its listener; no ad ever arrives.
 */
package com.startapp.android.publish.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class Banner extends View {

	BannerListener bannerListener;

	public Banner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showBanner() {
		setVisibility(VISIBLE);
	}

	public void hideBanner() {
		setVisibility(GONE);
	}

	public void setBannerListener(BannerListener listener) {
		bannerListener = listener;
	}
}
