/*
 * Robolectric tests of the calendar screen, the splash handoff and the settings link. The calendar
 * checks look only at today's cell. The field initializers compute today's phase with the provider
 * method the activity uses, so expectations follow the real date. todaysCell finds that cell by
 * its day-number label. setPreference stores a flag, then pauses and resumes the activity so that
 * onResume reloads and redraws.
 */
package com.um.moonphases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class LunarCalendarActTest {

	Calendar today = Calendar.getInstance();
	MyWidget2Provider phases = new MyWidget2Provider();
	/**
	 * The month is passed 1-based, as the activity does, so both compute the same phase.
	 */
	int phase = (int) phases.moon_phase(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
			today.get(Calendar.DAY_OF_MONTH));
	ActivityController<LunarCalendarAct> controller = Robolectric.buildActivity(LunarCalendarAct.class);

	LinearLayout todaysCell() {
		GridLayout grid = controller.get().findViewById(R.id.calendar_grid);
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			// Weekday headers are TextViews and blanks are Spaces, so only day cells match. A day
			// cell's first child is its day-number label.
			if (cell instanceof LinearLayout && ((TextView) ((LinearLayout) cell).getChildAt(0)).getText()
					.toString().equals(String.valueOf(today.get(Calendar.DAY_OF_MONTH)))) {
				return (LinearLayout) cell;
			}
		}
		throw new AssertionError("no cell for today");
	}

	String todaysImage() {
		ImageView moon = (ImageView) todaysCell().getChildAt(1);
		// The shadow keeps the resource id the drawable was loaded from. Its entry name is the
		// name the activity passed to getIdentifier, e.g. "moon_phase_07".
		return moon.getResources().getResourceEntryName(shadowOf(moon.getDrawable()).getCreatedFromResId());
	}

	void setPreference(String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(key, value).commit();
		// Pausing and then resuming runs onResume, which rereads the preference and rebuilds the
		// grid. Without it, the old views would be checked.
		controller.pause().resume();
	}

	@Test
	public void splashScreenStartsTheCalendarAndFinishes() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LunarCalendarAct.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void todaysImageFollowsTheGraphicsSetting() {
		controller.setup();
		assertEquals(String.format("moon_phase_%02d", phase), todaysImage());
		setPreference("useClipart", true);
		assertEquals(String.format("phase_%02d", phase), todaysImage());
	}

	@Test
	public void percentagesShowOrHide() {
		controller.setup();
		// A cell's children are day label, image and percent, so index 2 exists only while
		// percentages show.
		assertEquals((int) phases.getIllumPercentFromPhaseNum(phase) + "%",
				((TextView) todaysCell().getChildAt(2)).getText().toString());
		setPreference("showPercentages", false);
		// With percentages hidden, only the day label and the image remain.
		assertEquals(2, todaysCell().getChildCount());
	}

	@Test
	public void settingsControlOpensSettings() {
		controller.setup();
		// Clicks the first view whose text contains "Settings".
		SettingsTest.click(controller.get(), "Settings");
		Intent next = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Settings.class.getName(), next.getComponent().getClassName());
	}
}
