package com.um.moonphases;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home screen's widget service, as far as Robolectric lacks it: an update for a provider's
 * ComponentName goes to every widget of that provider.
 */
@Implements(AppWidgetManager.class)
public class ShadowAppWidgetManagerByComponent extends ShadowAppWidgetManager {

	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
