/*
 * Resolves the launcher activity through PackageManager and builds it with Robolectric. It then
 * builds the activity that the first one starts, passing along the same intent, and dumps that
 * activity's view tree. For each receiver of APPWIDGET_UPDATE, it reads initialLayout from the
 * provider XML named in its meta-data, creates a widget through the shadow manager and dumps its
 * views. print and shown turn views into indented lines of texts and bracketed drawable names.
 */
package com.um.moonphases;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The start: plays the launcher and the home screen. It opens the manifest's MAIN/LAUNCHER
 * activity, follows the activity that it starts and prints that screen, then places each widget
 * that the manifest declares with its initial layout and prints what it shows.
 * Run it with mvn -q test -Dtest=RunApp.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	/**
	 * The android attribute namespace, which getAttributeResourceValue needs in order to find
	 * initialLayout.
	 */
	static final String ANDROID = "http://schemas.android.com/apk/res/android";

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		PackageManager pm = context.getPackageManager();

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// Only the first resolved launcher activity is played; an empty result makes get(0) throw.
		ResolveInfo launcher = pm.queryIntentActivities(launch, 0).get(0);
		Activity first = Robolectric.buildActivity(
				Class.forName(launcher.activityInfo.name).asSubclass(Activity.class)).setup().get();
		// Requires the first activity to have started another during setup.
		Intent next = shadowOf(first).getNextStartedActivity();
		// Passing next along gives the second activity the intent and extras it was started with.
		Activity screen = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		System.out.println("== " + launcher.activityInfo.name + " started "
				+ screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView(), "  ");

		ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(context));
		Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName());
		for (ResolveInfo provider : pm.queryBroadcastReceivers(update, PackageManager.GET_META_DATA)) {
			// Resource id of the provider XML, taken from the receiver's meta-data.
			int info = provider.activityInfo.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
			XmlResourceParser xml = context.getResources().getXml(info);
			// getName is null for events without a name, such as the document start. The loop
			// advances until the appwidget-provider start tag is current.
			while (xml.getName() == null || !xml.getName().equals("appwidget-provider")) {
				xml.next();
			}
			// The default 0 is returned when the attribute is absent.
			int layout = xml.getAttributeResourceValue(ANDROID, "initialLayout", 0);
			int id = home.createWidget(
					Class.forName(provider.activityInfo.name).asSubclass(AppWidgetProvider.class), layout);
			System.out.println("== widget " + provider.activityInfo.name + " ("
					+ context.getResources().getResourceEntryName(layout) + ")");
			print(home.getViewFor(id), "  ");
		}
	}

	/** Prints the texts and image names of the visible views; a group of plain views on one line. */
	static void print(View view, String indent) {
		// Both GONE and INVISIBLE views are skipped, together with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			StringBuilder line = new StringBuilder();
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				// A nested group cancels the one-line form. Every child is then printed
				// recursively on its own lines.
				if (child instanceof ViewGroup) {
					line = null;
					break;
				}
				String shown = shown(child);
				if (shown != null && child.getVisibility() == View.VISIBLE) {
					// Siblings are joined with " | ". A calendar day cell, for example, prints as
					// "12 | [moon_phase_07] | 47%".
					line.append(line.length() > 0 ? " | " : "").append(shown);
				}
			}
			// A group of only plain views prints as one line, or prints nothing when none of its
			// children shows anything.
			if (line != null) {
				if (line.length() > 0) {
					System.out.println(indent + line);
				}
				return;
			}
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent);
			}
		} else {
			String shown = shown(view);
			if (shown != null) {
				System.out.println(indent + shown);
			}
		}
	}

	static String shown(View view) {
		// An empty TextView falls through and yields null, since it is not an ImageView.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			return String.valueOf(((TextView) view).getText());
		}
		Drawable image = view instanceof ImageView ? ((ImageView) view).getDrawable() : null;
		// Drawables not loaded from a resource report an id of 0 or less and print nothing.
		if (image != null && shadowOf(image).getCreatedFromResId() > 0) {
			return "[" + view.getResources().getResourceEntryName(shadowOf(image).getCreatedFromResId()) + "]";
		}
		return null;
	}
}
