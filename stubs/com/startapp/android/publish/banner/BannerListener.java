/*
 * Stand-in for StartApp's BannerListener, an ad network that is not rebuilt here.
 */
package com.startapp.android.publish.banner;

import android.view.View;

public interface BannerListener {

	void onReceiveAd(View banner);

	void onFailedToReceiveAd(View banner);

	void onClick(View banner);
}
