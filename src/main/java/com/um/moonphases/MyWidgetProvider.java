/*
 * Draws the moon phase widget on each onUpdate. It reads today's date, computes a phase index with
 * moon_phase (which relies on julday for the day number), and picks the full or small drawable for
 * that index according to the widget_LQ preference. Tapping the image opens SplashScreen. The
 * static pushWidgetUpdate is also called by MyWidgetIntentReceiver, so both paths replace the
 * views of every widget of this provider. buildButtonPendingIntent makes the broadcast that
 * MyWidgetIntentReceiver acts on.
 */
package com.um.moonphases;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import java.util.Calendar;

public class MyWidgetProvider extends AppWidgetProvider {
	
	SharedPreferences app_preferences;	
	/**
	 * Set by loadSavedPrefs before each image choice; true switches onUpdate to the small phase_sm
	 * drawables.
	 */
	boolean widget_LQ = false;
	
	@Override
	public void onUpdate(Context context, AppWidgetManager widgetManager,
			int[] appWidgetIds) {

        // A fresh RemoteViews replaces the whole widget, so the click handler and the image are
        // both set on it before pushing.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

        Intent configIntent = new Intent(context, SplashScreen.class);
        PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, configIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.widget_moon, configPendingIntent);

		Calendar c = Calendar.getInstance();

		int current_year = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so one is added to get the 1–12 months the phase code
		// uses.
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
	
			// Must come before the widget_LQ test below, which otherwise sees only the field's
			// default of false.
			loadSavedPrefs(context);
		
			// The cast drops nothing, because every term of the difference inside moon_phase is a
			// whole number.
			int phaseImgNum = (int) moon_phase(current_year, current_month,
					current_day);

			if (widget_LQ){
				remoteViews.setImageViewResource(R.id.widget_moon,
								imgArray_LQ[phaseImgNum]);
				
			}else{
				remoteViews.setImageViewResource(R.id.widget_moon,
								imgArray[phaseImgNum]);
			}

			pushWidgetUpdate(context, remoteViews);
	
	}

	double moon_phase(int year, int month, int day) {

		double n = Math.floor(12.37 * (year - 1900 + ((1.0 * month - 0.5) / 12.0)));
		double RAD = 3.14159265 / 180.0;
		double t = n / 1236.85;
		double t2 = t * t;
		double as = 359.2242 + 29.105356 * n;
		double am = 306.0253 + 385.816918 * n + 0.010730 * t2;
		// xtra adds about 1.53 days per step of n; together with the 28 days per step in jd, each
		// step spans about 29.53 days.
		double xtra = 0.75933 + 1.53058868 * n + ((1.178e-4) - (1.55e-7) * t) * t2;
		xtra +=	(0.1734 - 3.93e-4 * t) * Math.sin(RAD * as) - 0.4068 * Math.sin(RAD * am);

		
		// Takes the whole-day part of xtra; for non-whole negative values, ceil(xtra - 1) gives
		// the same result as floor.
		double i = (xtra > 0 ? Math.floor(xtra) : Math.ceil(xtra - 1.0));
		double j1 = julday(year, month, day);
		double jd = (2415020 + 28 * n) + i;
		// Worked case: if j1 - jd is 35, then (35 + 30) % 30 = 5, and the widget shows the image
		// at position 05.
		return ((j1 - jd + 30) % 30);
	}

	/**
	 * Returns the day number used by moon_phase; the Gregorian step applies only on or after
	 * 1582-10-15, checked through the packed value a.
	 */
	int julday(int year, int month, int day) {
		
		double jy;
		double jm;
		double ja, jul;
		double a;
		
		if (year < 0) {
			year++;
		}
		jy = year;
		jm = month + 1;
		if (month <= 2) {
			jy--;
			jm += 12;
		}
		// For 2000-01-01, jy = 1999 and jm = 14, giving 730134 + 428 + 1 + 1720995 = 2451558
		// before the Gregorian step.
		jul = Math.floor(365.25 * jy) + Math.floor(30.6001 * jm) + day
				+ 1720995;
		// Packs the date as (year * 12 + month) * 31 + day; 2000-01-01 gives 744032, above the
		// 588829 of 1582-10-15.
		a = year * 12 + month;
		a = a * 31;
		a = a + day;
		// TEST TO SEE WHETHER TO CHANGE TO GREGORIAN CALENDAR
		if (a >= (15 + 31 * (10 + 12 * 1582))) {
			// 1582, OCT 15
			ja = Math.floor(0.01 * jy);
			// With ja = 19 this adds 2 - 19 + 4, so 2000-01-01 ends at day 2451545.
			jul = jul + 2 - ja + Math.floor(0.25 * ja);
		}
		return (int) jul;
	}
	
	public void loadSavedPrefs(Context context) {
		app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
		widget_LQ = app_preferences.getBoolean("widget_LQ", false);
	}
	
	/**
	 * The broadcast carries only the action. FLAG_UPDATE_CURRENT reuses a matching PendingIntent
	 * with request code 0 and replaces its extras instead of creating a second one.
	 */
	public static PendingIntent buildButtonPendingIntent(Context context) {

		Intent intent = new Intent();
		intent.setAction(WidgetUtils.WIDGET_UPDATE_ACTION);
		return PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Because the ComponentName names this provider class, every placed instance receives the same
	 * views, whichever path called it.
	 */
	public static void pushWidgetUpdate(Context context,
			RemoteViews remoteViews) {
		ComponentName myWidget = new ComponentName(context, 
				MyWidgetProvider.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(myWidget, remoteViews);
	}

}
