/*
 * Draws the current moon phase into the widget7 layout. onUpdate reads today's date, moon_phase
 * turns it into an index from the day number julday returns, and that index picks one of thirty
 * phase drawables. Tapping the moon image opens SplashScreen. pushWidgetUpdate sends the finished
 * views to every placed widget of this provider at once, and buildButtonPendingIntent wraps the
 * update action in a broadcast.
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

public class MyWidget7Provider extends AppWidgetProvider {

	SharedPreferences app_preferences;
	boolean widget_LQ = false;

	@Override
	public void onUpdate(Context context, AppWidgetManager widgetManager,
			int[] appWidgetIds) {
		
        RemoteViews remoteViews;
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget7_layout);

        Intent configIntent = new Intent(context, SplashScreen.class);
        PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, configIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.widget_moon, configPendingIntent);
        

		Calendar c = Calendar.getInstance();

		int current_year = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so one is added here because julday and moon_phase
		// expect January as 1.
		int current_month = c.get(Calendar.MONTH) + 1;
		int current_day = c.get(Calendar.DAY_OF_MONTH);

//Creates an array holding references to all of the different images
		
		Integer[] imgArray = { R.drawable.phase_00, R.drawable.phase_01,
				R.drawable.phase_02, R.drawable.phase_03, R.drawable.phase_04,
				R.drawable.phase_05, R.drawable.phase_06, R.drawable.phase_07,
				R.drawable.phase_08, R.drawable.phase_09, R.drawable.phase_10,
				R.drawable.phase_11, R.drawable.phase_12, R.drawable.phase_13,
				R.drawable.phase_14, R.drawable.phase_15, R.drawable.phase_16,
				R.drawable.phase_17, R.drawable.phase_18, R.drawable.phase_19,
				R.drawable.phase_20, R.drawable.phase_21, R.drawable.phase_22,
				R.drawable.phase_23, R.drawable.phase_24, R.drawable.phase_25,
				R.drawable.phase_26, R.drawable.phase_27, R.drawable.phase_28,
				R.drawable.phase_29 };
		
//Sets up the SharedPreference object and calculates moon phase
		loadSavedPrefs(context);
		// The loaded preference plays no part in the image choice here; only the full-size array
		// is used.
		int phaseImgNum = (int) moon_phase(current_year, current_month,
				current_day);

				remoteViews.setImageViewResource(R.id.widget_moon,
						imgArray[phaseImgNum]);
		
		pushWidgetUpdate(context, remoteViews);
	}
	
// Calculates moon phase and returns its numeric representation
	
	double moon_phase(int year, int month, int day) {

		// n grows by 12.37 per year since 1900, and month - 0.5 places the date in the middle of
		// its month; January 2000 gives floor(12.37 * 100.0417) = 1237.
		double n = Math.floor(12.37 * (year - 1900 + ((1.0 * month - 0.5) / 12.0)));
		// RAD converts degrees to radians, because the angles as and am are in degrees and
		// Math.sin takes radians.
		double RAD = 3.14159265 / 180.0;
		double t = n / 1236.85;
		double t2 = t * t;
		double as = 359.2242 + 29.105356 * n;
		double am = 306.0253 + 385.816918 * n + 0.010730 * t2;
		double xtra = 0.75933 + 1.53058868 * n + ((1.178e-4) - (1.55e-7) * t) * t2;
		xtra += (0.1734 - 3.93e-4 * t) * Math.sin(RAD * as) - 0.4068 * Math.sin(RAD * am);

		// i is the whole-day part of xtra: floor when positive, and ceil(xtra - 1) otherwise,
		// which equals floor for negative values that are not whole.
		double i = (xtra > 0 ? Math.floor(xtra) : Math.ceil(xtra - 1.0));
		double j1 = julday(year, month, day);
		// Each step of n adds 28 days here plus about 1.53 days through i, so successive reference
		// days lie roughly 29.53 days apart.
		double jd = (2415020 + 28 * n) + i;
		
		// Java's % keeps the sign of the left operand, so 30 is added first to keep a difference
		// of down to -30 from giving a negative index.
		return ((j1 - jd + 30) % 30);
	}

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
		
		jul = Math.floor(365.25 * jy) + Math.floor(30.6001 * jm) + day + 1720995;
		
		a = year * 12 + month;
		a = a * 31;
		a = a + day;
		// TEST TO SEE WHETHER TO CHANGE TO GREGORIAN CALENDAR
		if (a >= (15 + 31 * (10 + 12 * 1582))) {
			
			// 1582, OCT 15
			ja = Math.floor(0.01 * jy);
			jul = jul + 2 - ja + Math.floor(0.25 * ja);
		}
		return (int) jul;
	}
	
	public void loadSavedPrefs(Context context) {
		app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
		widget_LQ = app_preferences.getBoolean("widget_LQ", false);

	}

	public static PendingIntent buildButtonPendingIntent(Context context) {

		Intent intent = new Intent();
		intent.setAction(WidgetUtils.WIDGET_UPDATE_ACTION);
		return PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Updates every placed widget of MyWidget7Provider with the same views, rather than going
	 * through the ids one at a time.
	 */
	public static void pushWidgetUpdate(Context context,
			RemoteViews remoteViews) {
		ComponentName myWidget = new ComponentName(context, 
				MyWidget7Provider.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(myWidget, remoteViews);
	}

}
