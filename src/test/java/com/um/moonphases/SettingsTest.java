/*
 * Robolectric tests of the Settings activity: its displayed texts, the preference toggles, the
 * location picker round-trip, the back control and the ad fallback chain. open drives Settings
 * through its full lifecycle and replaces its house-ad URL. Locations are kept as the raw bits of
 * a double in long preferences, which stored decodes. All tests share the application's default
 * SharedPreferences, so values written before open() are what the activity reads.
 */
package com.um.moonphases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.JsResult;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlacePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	ActivityController<Settings> controller;

	Settings open() {
		// setup runs create, start, postCreate and resume and makes the window visible, so views
		// are clickable. controller is kept for the teardown in the ad test.
		controller = Robolectric.buildActivity(Settings.class).setup();
		Settings settings = controller.get();
		// The house ad's server is looked for on this machine, where nothing answers.
		settings.Custom_Ad_HTML_URL = "http://127.0.0.1:9/ad_js.html";
		return settings;
	}

	static void click(Activity activity, String word) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
		// findViewsWithText matches a case-insensitive substring; only the first match is clicked,
		// and none at all makes get(0) throw.
		found.get(0).performClick();
	}

	String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	double stored(String key) {
		// Locations are stored as doubleToLongBits longs, so they come back bit for bit; -87.5
		// round-trips exactly.
		return Double.longBitsToDouble(prefs.getLong(key, 0));
	}

	@Test
	public void opensShowingTheStoredLocationAndSettings() {
		// Seeded before the activity exists, so its first display reads these values.
		prefs.edit().putLong("currentLong", Double.doubleToLongBits(-87.5))
				.putLong("currentLat", Double.doubleToLongBits(41.25)).putBoolean("useClipart", true).commit();
		Settings settings = open();
		// The longitude is shown before the latitude.
		assertEquals("Current Location: -87.5, 41.25", text(settings, R.id.txt_currentLocation));
		assertEquals("Calendar Graphics: Clipart", text(settings, R.id.TextView02));
		assertEquals("Percent Illuminated : Show", text(settings, R.id.TextView03));
		assertEquals("Widget Quality: High", text(settings, R.id.TextView04));
	}

	@Test
	public void eachToggleFlipsItsTextAndPreference() {
		Settings settings = open();
		// Each click flips one setting from its default: TextView02 from images to clipart, 03
		// from show to hide, and 04 from high to low quality.
		settings.findViewById(R.id.TextView02).performClick();
		settings.findViewById(R.id.TextView03).performClick();
		settings.findViewById(R.id.TextView04).performClick();
		assertEquals("Calendar Graphics: Clipart", text(settings, R.id.TextView02));
		assertEquals("Percent Illuminated: Hide", text(settings, R.id.TextView03));
		assertEquals("Widget Quality: Low", text(settings, R.id.TextView04));
		assertTrue(prefs.getBoolean("useClipart", false));
		assertEquals(false, prefs.getBoolean("showPercentages", true));
		assertTrue(prefs.getBoolean("widget_LQ", false));
		// A second click returns the setting to images, showing that each control flips its value
		// rather than setting it.
		settings.findViewById(R.id.TextView02).performClick();
		assertEquals("Calendar Graphics: Images", text(settings, R.id.TextView02));
		assertEquals(false, prefs.getBoolean("useClipart", true));
	}

	/** Chooses a location and answers the picker with the given result. */
	void pick(Settings settings, int resultCode, Intent result) {
		click(settings, "Choose Location");
		// The recorded request carries the request code that receiveResult hands back to the
		// activity.
		ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(PlacePicker.ACTION_PICK_PLACE, request.intent.getAction());
		// Delivers the answer as the activity's onActivityResult receives it.
		shadowOf(settings).receiveResult(request.intent, resultCode, result);
	}

	@Test
	public void pickedPlaceSetsTheLocationInBothForms() {
		Settings settings = open();
		pick(settings, Activity.RESULT_OK, new Intent().putExtra(PlacePicker.EXTRA_NAME, "Chicago")
				.putExtra(PlacePicker.EXTRA_LATITUDE, 41.8781).putExtra(PlacePicker.EXTRA_LONGITUDE, -87.6298));
		assertEquals(41.8781, stored("currentLat"), 1e-9);
		assertEquals(-87.6298, stored("currentLong"), 1e-9);
		assertEquals("Current Location: -87.6298, 41.8781", text(settings, R.id.txt_currentLocation));

		// Only a name in degrees, minutes and seconds is given. The test expects 41 + 52/60 +
		// 55/3600 = 41.881944, and W makes the longitude negative: -(87 + 37/60 + 40/3600) =
		// -87.627778.
		pick(settings, Activity.RESULT_OK, new Intent()
				.putExtra(PlacePicker.EXTRA_NAME, "41°52'55\"N 87°37'40\"W"));
		assertEquals(41.881944, stored("currentLat"), 1e-9);
		assertEquals(-87.627778, stored("currentLong"), 1e-9);

		pick(settings, Activity.RESULT_OK, new Intent()
				.putExtra(PlacePicker.EXTRA_NAME, "33°52'4\"S 151°12'26\"E"));
		// S and E give -(33 + 52/60 + 4/3600) = -33.867778 and 151 + 12/60 + 26/3600 = 151.207222.
		assertEquals(-33.867778, stored("currentLat"), 1e-9);
		assertEquals(151.207222, stored("currentLong"), 1e-9);
	}

	@Test
	public void pickedPlaceIsReadWhereADecimalCommaIsUsed() {
		// Germany writes decimals with a comma. The stored values must still be the same doubles
		// under that default locale.
		Locale.setDefault(Locale.GERMANY);
		Settings settings = open();
		pick(settings, Activity.RESULT_OK, new Intent().putExtra(PlacePicker.EXTRA_NAME, "Chicago")
				.putExtra(PlacePicker.EXTRA_LATITUDE, 41.8781).putExtra(PlacePicker.EXTRA_LONGITUDE, -87.6298));
		assertEquals(41.8781, stored("currentLat"), 1e-9);
		assertEquals(-87.6298, stored("currentLong"), 1e-9);
	}

	@Test
	public void cancelledPickLeavesTheLocation() {
		Settings settings = open();
		pick(settings, Activity.RESULT_CANCELED, null);
		assertEquals("Location not changed", ShadowToast.getTextOfLatestToast());
		// With nothing stored, the display shows the defaults: longitude -90.0 and latitude 40.0.
		assertEquals("Current Location: -90.0, 40.0", text(settings, R.id.txt_currentLocation));
	}

	@Test
	public void backArrowSavesAndReturnsToTheCalendar() {
		Settings settings = open();
		// Set on the field directly, so a stored 12.5 proves that Back writes the field to
		// preferences.
		settings.currentLat = 12.5;
		click(settings, "Back");
		assertEquals(12.5, stored("currentLat"), 0);
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(LunarCalendarAct.class.getName(), next.getComponent().getClassName());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void houseAdShowsWhenEveryNetworkFailsAndOpensTheDeveloperPage() throws Exception {
		Settings settings = open();
		// A JsResult whose handler does nothing, passed to onJsAlert as the page's alert.
		JsResult noAd = new JsResult(result -> { });
		// Steps the ad chain until whichAdNetwork returns to 0, with 100 steps as a bound. Each
		// branch supplies the failure that the current network waits for.
		for (int i = 0; i < 100 && settings.whichAdNetwork != 0; i++) {
			if (settings.whichAdNetwork == 1) { // AdMob's failure arrives
				shadowOf(Looper.getMainLooper()).idle();
			} else if (settings.whichAdNetwork == 2) { // Leadbolt's page counts no ad
				shadowOf(settings.leadboltBannerWebView).getWebChromeClient()
						.onJsAlert(settings.leadboltBannerWebView, "", "1", noAd);
			} else { // StartApp's timeout
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
			}
		}
		// 0 marks the house ad's turn, reached after all three networks have failed.
		assertEquals(0, settings.whichAdNetwork);
		View houseAd = settings.findViewById(R.id.house_ad_iv);
		// Polls up to 500 times at 10 ms, about five seconds, because the background result
		// reaches the view only through the main looper.
		for (int i = 0; i < 500 && houseAd.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(10); // the server check runs in the background
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.VISIBLE, houseAd.getVisibility());
		houseAd.performClick();
		// The click must open houseAdDirectTo as the started intent's data.
		assertEquals(Uri.parse(settings.houseAdDirectTo), shadowOf(settings).getNextStartedActivity().getData());

		// Destroys the activity, then advances the clock past the house ad's turn. A
		// whichAdNetwork still at 0 shows that no later rotation ran.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30)); // past the house ad's turn
		assertEquals(0, settings.whichAdNetwork);
	}
}
