/*
 * Robolectric tests of the seven home-screen widgets. Each widget is placed through the shadow
 * AppWidgetManager with its own layout, then its image, texts and tap target are checked. The
 * arrays are indexed by widget position 0 to 6 and pair each provider with its layout, its
 * receiver and the optional views its layout holds. blank overwrites every widget, so a later
 * image proves a redraw happened. The expected image name follows from the widget index and the
 * low-quality preference.
 */
package com.um.moonphases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	/**
	 * PROVIDERS, LAYOUTS, RECEIVERS and the flag arrays must stay in the same order, since they
	 * are paired by index.
	 */
	static final Class<?>[] PROVIDERS = { MyWidgetProvider.class, MyWidget2Provider.class,
			MyWidget3Provider.class, MyWidget4Provider.class, MyWidget5Provider.class,
			MyWidget6Provider.class, MyWidget7Provider.class };
	static final int[] LAYOUTS = { R.layout.widget_layout, R.layout.widget2_layout,
			R.layout.widget3_layout, R.layout.widget4_layout, R.layout.widget5_layout,
			R.layout.widget6_layout, R.layout.widget7_layout };
	static final BroadcastReceiver[] RECEIVERS = { new MyWidgetIntentReceiver(),
			new MyWidget2IntentReceiver(), new MyWidget3IntentReceiver(), new MyWidget4IntentReceiver(),
			new MyWidget5IntentReceiver(), new MyWidget6IntentReceiver(), new MyWidget7IntentReceiver() };
	// Which views each widget's own layout holds.
	static final boolean[] HAS_AGE = { false, true, true, true, true, true, false };
	static final boolean[] HAS_RISE = { false, true, true, false, false, true, false };
	static final boolean[] HAS_BACKGROUND = { false, true, false, false, false, true, false };

	Context context = RuntimeEnvironment.getApplication();
	ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(context));
	Calendar today = Calendar.getInstance();
	/**
	 * Computed as the widgets compute it, with a 1-based month; it fills %02d in the expected
	 * drawable name.
	 */
	int phase = (int) new MyWidgetProvider().moon_phase(today.get(Calendar.YEAR),
			today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));

	int[] placeAll() {
		int[] ids = new int[7];
		for (int i = 0; i < 7; i++) {
			// createWidget instantiates the provider, runs its update with the given layout and
			// returns the id used to fetch the widget's view.
			ids[i] = home.createWidget(PROVIDERS[i].asSubclass(AppWidgetProvider.class), LAYOUTS[i]);
		}
		return ids;
	}

	/** Replaces every widget with a plain text view, so that a redraw has to inflate its layout anew. */
	void blank(int[] ids) {
		for (int id : ids) {
			AppWidgetManager.getInstance(context).updateAppWidget(id,
					new RemoteViews(context.getPackageName(), android.R.layout.simple_list_item_1));
		}
	}

	String image(int id) {
		ImageView moon = home.getViewFor(id).findViewById(R.id.widget_moon);
		// null covers both a layout without the moon view and a moon with no drawable set.
		if (moon == null || moon.getDrawable() == null) {
			return null;
		}
		return context.getResources().getResourceEntryName(shadowOf(moon.getDrawable()).getCreatedFromResId());
	}

	String text(int id, int view) {
		return ((TextView) home.getViewFor(id).findViewById(view)).getText().toString();
	}

	String expectedImage(int widget, boolean lowQuality) {
		// Indexes 5 and 6 always use the clipart set, whatever the quality. The others switch to
		// small images in low quality: index 2 with phase 7 gives "phase_sm_07".
		String set = widget >= 5 ? "phase_" : lowQuality ? "phase_sm_" : "moon_phase_";
		return String.format("%s%02d", set, phase);
	}

	void assertTapOnTheMoonOpensSplashScreen(View widget) {
		widget.findViewById(R.id.widget_moon).performClick();
		// The widget's pending intent starts the activity from the application, so the started
		// intent is read there.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SplashScreen.class.getName(), started.getComponent().getClassName());
	}

	void setLowQuality() {
		// Committed before widgets are placed or refreshed, so providers see it while drawing.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("widget_LQ", true).commit();
	}

	@Test
	public void placedWidgetsShowTodaysPhaseAndTheirTexts() {
		int[] ids = placeAll();
		for (int i = 0; i < 7; i++) {
			assertEquals(expectedImage(i, false), image(ids[i]));
		}
		for (int i : new int[] { 1, 5 }) {
			// Age with one decimal, then the percent, e.g. "12.3 days, 81%".
			assertTrue(text(ids[i], R.id.txt_wid_moonAge).matches("\\d+\\.\\d days, \\d+%"));
		}
		for (int i : new int[] { 1, 2, 5 }) {
			// "--:--" stands for a day on which the Moon doesn't cross the horizon that way.
			assertTrue(text(ids[i], R.id.wid_moon_riseTime).matches("Rise: (\\d\\d:\\d\\d|--:--)"));
			assertTrue(text(ids[i], R.id.wid_moon_setTime).matches("Set: (\\d\\d:\\d\\d|--:--)"));
		}
		// Index 2 holds an age view but shows no text in it.
		assertEquals("", text(ids[2], R.id.txt_wid_moonAge));
		for (int i : new int[] { 3, 4 }) {
			// Indexes 3 and 4 show only the percent, concatenated as the method returns it,
			// without the int cast the calendar applies.
			assertEquals(new MyWidget4Provider().getIllumPercentFromPhaseNum(phase) + "%",
					text(ids[i], R.id.txt_wid_moonAge));
		}
	}

	@Test
	public void lowQualitySettingShowsSmallImagesOnWidgetsOneToFive() {
		setLowQuality();
		int[] ids = placeAll();
		for (int i = 0; i < 7; i++) {
			assertEquals(expectedImage(i, true), image(ids[i]));
		}
	}

	@Test
	public void tappingTheMoonOpensSplashScreen() {
		int[] ids = placeAll();
		for (int id : ids) {
			assertTapOnTheMoonOpensSplashScreen(home.getViewFor(id));
		}
	}

	@Test
	public void refreshBroadcastRedrawsEachWidgetInItsOwnLayout() throws Exception {
		int[] ids = placeAll();
		blank(ids);
		setLowQuality();
		// One refresh broadcast, sent after the preference change, must redraw all seven widgets.
		// idle runs the work it queued on the main looper.
		MyWidget2Provider.buildButtonPendingIntent(context).send();
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 7; i++) {
			View view = home.getViewFor(ids[i]);
			assertEquals(expectedImage(i, true), image(ids[i]));
			assertEquals(HAS_AGE[i], view.findViewById(R.id.txt_wid_moonAge) != null);
			assertEquals(HAS_RISE[i], view.findViewById(R.id.wid_moon_riseTime) != null);
			// widget_layout_withbg is the root id only in layouts that have the background.
			assertEquals(HAS_BACKGROUND[i], view.getId() == R.id.widget_layout_withbg);
			assertTapOnTheMoonOpensSplashScreen(view);
		}
		assertTrue(text(ids[1], R.id.txt_wid_moonAge).matches("\\d+\\.\\d days, \\d+%"));
	}

	@Test
	public void otherActionsChangeNothing() {
		int[] ids = placeAll();
		blank(ids);
		for (BroadcastReceiver receiver : RECEIVERS) {
			// TIME_TICK is not a refresh action, so every widget must stay blank.
			receiver.onReceive(context, new Intent(Intent.ACTION_TIME_TICK));
		}
		for (int id : ids) {
			assertNull(image(id));
		}
	}
}
