/*
 * Handles the update broadcast. When the action equals WidgetUtils.WIDGET_UPDATE_ACTION it
 * rebuilds the widget_layout views with today's moon phase and pushes them through
 * MyWidgetProvider.pushWidgetUpdate. The widget_LQ preference, read by loadSavedPrefs, chooses
 * between the full image set and the small one. moon_phase and julday repeat the providers'
 * calculation: the date becomes a day number, then an index into either image array.
 */
package com.um.moonphases;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import java.util.Calendar;

public class MyWidgetIntentReceiver extends BroadcastReceiver {

	/**
	 * Selects the phase_sm images when true; it is reloaded from preferences on every broadcast
	 * and defaults to false.
	 */
	boolean widget_LQ = false;

	SharedPreferences app_preferences;


	@Override
	public void onReceive(Context context, Intent intent) {

		// Broadcasts with any other action leave the widget unchanged.
		if (intent.getAction().equals(WidgetUtils.WIDGET_UPDATE_ACTION)) {

			updateWidgetPictureAndButtonListener(context);
		}
	}

	private void updateWidgetPictureAndButtonListener(Context context) {

		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.widget_layout);
		// New views replace the old ones whole, so the tap that opens SplashScreen is set again.
		PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, SplashScreen.class), 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_moon, configPendingIntent);

		Calendar c = Calendar.getInstance();

		int current_year = c.get(Calendar.YEAR);
		// Adds one because Calendar.MONTH is zero-based and julday treats months 1 and 2
		// specially.
		int current_month = c.get(Calendar.MONTH) + 1;
		int current_day = c.get(Calendar.DAY_OF_MONTH);

		Integer[] imgArray = { R.drawable.moon_phase_00,
				R.drawable.moon_phase_01, R.drawable.moon_phase_02,
				R.drawable.moon_phase_03, R.drawable.moon_phase_04,
				R.drawable.moon_phase_05, R.drawable.moon_phase_06,
				R.drawable.moon_phase_07, R.drawable.moon_phase_08,
				R.drawable.moon_phase_09, R.drawable.moon_phase_10,
				R.drawable.moon_phase_11, R.drawable.moon_phase_12,
				R.drawable.moon_phase_13, R.drawable.moon_phase_14,
				R.drawable.moon_phase_15, R.drawable.moon_phase_16,
				R.drawable.moon_phase_17, R.drawable.moon_phase_18,
				R.drawable.moon_phase_19, R.drawable.moon_phase_20,
				R.drawable.moon_phase_21, R.drawable.moon_phase_22,
				R.drawable.moon_phase_23, R.drawable.moon_phase_24,
				R.drawable.moon_phase_25, R.drawable.moon_phase_26,
				R.drawable.moon_phase_27, R.drawable.moon_phase_28,
				R.drawable.moon_phase_29 };
		
		// Low quality images
		
		Integer[] imgArray_LQ = { R.drawable.phase_sm_00, R.drawable.phase_sm_01,
				R.drawable.phase_sm_02, R.drawable.phase_sm_03, R.drawable.phase_sm_04,
				R.drawable.phase_sm_05, R.drawable.phase_sm_06, R.drawable.phase_sm_07,
				R.drawable.phase_sm_08, R.drawable.phase_sm_09, R.drawable.phase_sm_10,
				R.drawable.phase_sm_11, R.drawable.phase_sm_12, R.drawable.phase_sm_13,
				R.drawable.phase_sm_14, R.drawable.phase_sm_15, R.drawable.phase_sm_16,
				R.drawable.phase_sm_17, R.drawable.phase_sm_18, R.drawable.phase_sm_19,
				R.drawable.phase_sm_20, R.drawable.phase_sm_21, R.drawable.phase_sm_22,
				R.drawable.phase_sm_23, R.drawable.phase_sm_24, R.drawable.phase_sm_25,
				R.drawable.phase_sm_26, R.drawable.phase_sm_27, R.drawable.phase_sm_28,
				R.drawable.phase_sm_29 };
		
//Sets up the SharedPreference object
		loadSavedPrefs(context);

		// loadSavedPrefs has to run before this branch, otherwise widget_LQ keeps its default of
		// false and the full-size images are always shown.
		int phaseImgNum = (int) moon_phase(current_year, current_month,
				current_day);

		// Both arrays hold thirty entries in the same order, so the same index selects the same
		// phase in either size.
		if (widget_LQ){
				remoteViews.setImageViewResource(R.id.widget_moon,
								imgArray_LQ[phaseImgNum]);
				
			}else{
		
				remoteViews.setImageViewResource(R.id.widget_moon,
						imgArray[phaseImgNum]);
			}
		
		// Everything the same just need to update the image of the widget.
		
		MyWidgetProvider.pushWidgetUpdate(context.getApplicationContext(), remoteViews);

	}

	/**
	 * Reads the "widget_LQ" flag from the default shared preferences, falling back to false when
	 * it has never been stored.
	 */
	public void loadSavedPrefs(Context context) {
		app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
		widget_LQ = app_preferences.getBoolean("widget_LQ", false);

	}

	double moon_phase(int year, int month, int day) {

		// n is a step count since 1900 at 12.37 per year, measured at mid-month; as and am below
		// are angles in degrees that grow with each step.
		double n = Math.floor(12.37 * (year - 1900 + ((1.0 * month - 0.5) / 12.0)));
		double RAD = 3.14159265 / 180.0;
		double t = n / 1236.85;
		double t2 = t * t;
		double as = 359.2242 + 29.105356 * n;
		double am = 306.0253 + 385.816918 * n + 0.010730 * t2;
		double xtra = 0.75933 + 1.53058868 * n + ((1.178e-4) - (1.55e-7) * t) * t2;
		// The two sine terms shift xtra by up to about 0.58 of a day, moving the reference day for
		// each step.
		xtra += (0.1734 - 3.93e-4 * t) * Math.sin(RAD * as) - 0.4068 * Math.sin(RAD * am);

		double i = (xtra > 0 ? Math.floor(xtra) : Math.ceil(xtra - 1.0));
		double j1 = julday(year, month, day);
		double jd = (2415020 + 28 * n) + i;
		
		// The difference in days from the reference day jd is wrapped into 0 to 29, and the int
		// cast in the caller uses it as an array index.
		return ((j1 - jd + 30) % 30);
	}

	/**
	 * Converts a calendar date to a whole day number, using the Julian calendar before 1582-10-15
	 * and the Gregorian calendar from that date on.
	 */
	int julday(int year, int month, int day) {

		double jy;
		double jm;
		double ja, jul;
		double a;
		
		// Moves negative years up by one, because the formula counts years with no year zero.
		if (year < 0) {
			year++;
		}
		jy = year;
		jm = month + 1;
		// January and February become months 13 and 14 of the previous year, so a leap day falls
		// at the end of the counted year.
		if (month <= 2) {
			jy--;
			jm += 12;
		}
		jul = Math.floor(365.25 * jy) + Math.floor(30.6001 * jm) + day + 1720995;
		// Packs the date as (year * 12 + month) * 31 + day so that dates compare in order;
		// 1582-10-15 packs the same way to 588829.
		a = year * 12 + month;
		a = a * 31;
		a = a + day;
		// TEST TO SEE WHETHER TO CHANGE TO GREGORIAN CALENDAR
		
		if (a >= (15 + 31 * (10 + 12 * 1582))) {
			// 1582, OCT 15
			ja = Math.floor(0.01 * jy);
			// Removes one day per century in jy and adds back one per four centuries, plus a fixed
			// 2.
			jul = jul + 2 - ja + Math.floor(0.25 * ja);
		}
		
		return (int) jul;
	}
}
