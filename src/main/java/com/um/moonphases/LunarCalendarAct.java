/*
 * Builds the current month as a grid of day cells, each holding the day number, a moon-phase image
 * and, when enabled, the illuminated percent. onResume reloads the two display preferences before
 * every redraw, so each return to this screen applies the stored choices. showMonth clears the
 * grid first, so repeated resumes don't pile up cells. Phase numbers come from the widget
 * provider's calculation and select a drawable by its name.
 */
package com.um.moonphases;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The main screen: the current month as a calendar, each day with its moon phase image and,
 * when showPercentages is set, its illuminated percent.
 */
public class LunarCalendarAct extends Activity {

	SharedPreferences app_preferences;
	boolean useClipart = false;
	boolean showPercentages = true;

	// Its moon_phase and getIllumPercentFromPhaseNum serve the calendar as they serve the widget.
	MyWidget2Provider phases = new MyWidget2Provider();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lunar_calendar);
	}

	@Override
	public void onResume() {
		super.onResume();
		loadSavedPrefs();
		showMonth();
	}

	public void loadSavedPrefs() {
		app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		useClipart = app_preferences.getBoolean("useClipart", false);
		showPercentages = app_preferences.getBoolean("showPercentages", true);
	}

	void showMonth() {
		Calendar c = Calendar.getInstance();
		int current_year = c.get(Calendar.YEAR);
		// Calendar months are zero-based, but moon_phase is given 1 to 12 here, so April is passed
		// as 4.
		int current_month = c.get(Calendar.MONTH) + 1;
		((TextView) findViewById(R.id.txt_month_title)).setText(
				new SimpleDateFormat("MMMM yyyy").format(c.getTime()));

		GridLayout grid = (GridLayout) findViewById(R.id.calendar_grid);
		grid.removeAllViews();
		String[] weekdays = new DateFormatSymbols().getShortWeekdays();
		for (int i = 0; i < 7; i++) {
			// Rotates the weekday names to start at the locale's first day. getShortWeekdays is
			// indexed 1 (Sunday) to 7, so with Monday first (2), i=0 gives (2-1+0)%7+1 = 2
			// (Monday) and i=6 gives (1+6)%7+1 = 1 (Sunday).
			grid.addView(label(weekdays[(c.getFirstDayOfWeek() - 1 + i) % 7 + 1]));
		}
		// Moving to the 1st makes DAY_OF_WEEK below the month's first weekday. The number of
		// blanks is its distance from the first day of the week: a 1st on Wednesday (4) with
		// Sunday first (1) gives (4-1+7)%7 = 3.
		c.set(Calendar.DAY_OF_MONTH, 1);
		// Blank cells put the 1st under its weekday.
		for (int i = (c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7; i > 0; i--) {
			grid.addView(new Space(this));
		}

		// 40 dp converted to pixels for the square moon image, e.g. 80 px at density 2.0.
		int size = (int) (40 * getResources().getDisplayMetrics().density);
		for (int day = 1; day <= c.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
			// The truncated phase number both names the drawable and feeds the percent, so both
			// must accept the same range.
			int phaseImgNum = (int) phases.moon_phase(current_year, current_month, day);
			LinearLayout cell = new LinearLayout(this);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER_HORIZONTAL);
			cell.addView(label(String.valueOf(day)));
			ImageView moon = new ImageView(this);
			// Zero-padded to two digits, so phase 7 gives "moon_phase_07", or "phase_07" with
			// clipart.
			moon.setImageResource(getResources().getIdentifier(
					String.format(useClipart ? "phase_%02d" : "moon_phase_%02d", phaseImgNum),
					"drawable", getPackageName()));
			cell.addView(moon, new LinearLayout.LayoutParams(size, size));
			if (showPercentages) {
				// The percent is cut to an int before "%" is appended, so 47.9 shows "47%".
				cell.addView(label((int) phases.getIllumPercentFromPhaseNum(phaseImgNum) + "%"));
			}
			grid.addView(cell);
		}
	}

	/**
	 * Shared by the weekday headers, the day numbers and the percents, so they all look the same.
	 */
	TextView label(String text) {
		TextView label = new TextView(this);
		label.setText(text);
		label.setTextColor(Color.WHITE);
		label.setGravity(Gravity.CENTER);
		label.setPadding(4, 2, 4, 2);
		return label;
	}

	public void openSettings(View v) {
		startActivity(new Intent(this, Settings.class));
		// Removes this screen from the back stack; when started again, the calendar is rebuilt
		// through onCreate and onResume.
		finish();
	}
}
