/*
 * Rebuilds the third widget's views when a broadcast carries WidgetUtils.WIDGET_UPDATE_ACTION. It
 * reads today's date from the device calendar, loads the picture style and stored coordinates from
 * the default shared preferences, and asks SunMoonCalculator for the moon rise and set text. It
 * picks one of 30 moon pictures by the day index from moon_phase, which compares julday's day
 * number for today with a computed reference day. The finished views are handed to
 * MyWidget3Provider.pushWidgetUpdate. loadSavedPrefs must run before the style and coordinates are
 * read, since those fields otherwise keep their initial values.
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

@SuppressWarnings("unused")
public class   MyWidget3IntentReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(WidgetUtils.WIDGET_UPDATE_ACTION)) {
		       updateWidgetPictureAndButtonListener(context);
		     }
	}
	/**
	 * Chooses the phase_sm_ picture set when true; loadSavedPrefs fills it from the "widget_LQ"
	 * preference, with false as the default.
	 */
	boolean widget_LQ = false;
    /**
     * Passed to the rise and set calls; both stay 0.0 until loadSavedPrefs has run.
     */
    double currentLongWid = 0.0;
    double currentLatWid = 0.0;
    private void updateWidgetPictureAndButtonListener(Context context) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget3_layout);
		// New views replace the old ones whole, so the tap that opens SplashScreen is set again.
		PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, SplashScreen.class), 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_moon, configPendingIntent);
		Calendar c = Calendar.getInstance();
    	int current_year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so one is added to give 1-12, the form that moon_phase,
        // julday and SunMoonCalculator are called with here.
        int current_month = c.get(Calendar.MONTH)+1;
        int current_day = c.get(Calendar.DAY_OF_MONTH);
    	// Both tables are indexed 0-29 by the whole-day value from moon_phase, so each must keep
    	// exactly 30 entries in the same order.
    	final Integer[] imgArray = {R.drawable.moon_phase_00, R.drawable.moon_phase_01, R.drawable.moon_phase_02, R.drawable.moon_phase_03, R.drawable.moon_phase_04, R.drawable.moon_phase_05,
    								R.drawable.moon_phase_06, R.drawable.moon_phase_07, R.drawable.moon_phase_08, R.drawable.moon_phase_09, R.drawable.moon_phase_10,  R.drawable.moon_phase_11,
    								R.drawable.moon_phase_12, R.drawable.moon_phase_13, R.drawable.moon_phase_14, R.drawable.moon_phase_15, R.drawable.moon_phase_16, R.drawable.moon_phase_17,
    								R.drawable.moon_phase_18, R.drawable.moon_phase_19, R.drawable.moon_phase_20, R.drawable.moon_phase_21, R.drawable.moon_phase_22, R.drawable.moon_phase_23,
    								R.drawable.moon_phase_24, R.drawable.moon_phase_25, R.drawable.moon_phase_26, R.drawable.moon_phase_27, R.drawable.moon_phase_28, R.drawable.moon_phase_29};
                                    
    	final Integer[] imgArray_LQ = {R.drawable.phase_sm_00, R.drawable.phase_sm_01, R.drawable.phase_sm_02, R.drawable.phase_sm_03, R.drawable.phase_sm_04, R.drawable.phase_sm_05,
    								   R.drawable.phase_sm_06, R.drawable.phase_sm_07, R.drawable.phase_sm_08, R.drawable.phase_sm_09, R.drawable.phase_sm_10, R.drawable.phase_sm_11,
    								   R.drawable.phase_sm_12, R.drawable.phase_sm_13, R.drawable.phase_sm_14, R.drawable.phase_sm_15, R.drawable.phase_sm_16, R.drawable.phase_sm_17,
    								   R.drawable.phase_sm_18, R.drawable.phase_sm_19, R.drawable.phase_sm_20, R.drawable.phase_sm_21, R.drawable.phase_sm_22, R.drawable.phase_sm_23,
    								   R.drawable.phase_sm_24, R.drawable.phase_sm_25, R.drawable.phase_sm_26, R.drawable.phase_sm_27, R.drawable.phase_sm_28, R.drawable.phase_sm_29}; 
    	loadSavedPrefs(context);
    	try {
			// The calculator is built with today's date, zeros and 0.0 coordinates; the rise and
			// set calls below pass 20, 0, 0 and the stored coordinates themselves.
			MoonCalc = new SunMoonCalculator(current_year,
			                                 current_month,
			                                 current_day,
			                                 0,
			                                 0,
			                                 0,
			                                 0.0,
			                                 0.0);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	// This layout shows no age text, so the field is cleared; the fourth widget fills the same
    	// id with an illumination percent.
    	remoteViews.setTextViewText(R.id.txt_wid_moonAge, "");
    	remoteViews.setTextViewText(R.id.wid_moon_riseTime, MoonCalc.getMoonRise(current_year,
    																 current_month,
    																 current_day,
    																 20,
    																 0,
    																 0,
    																 currentLongWid,
    																 currentLatWid));
    	remoteViews.setTextViewText(R.id.wid_moon_setTime, MoonCalc.getMoonSet(current_year,
    														   current_month,
    														   current_day,
    														   20,
    														   0, 
    														   0,
    														   currentLongWid,
    														   currentLatWid));
    	// moon_phase returns a whole number held in a double, so the cast keeps its value and it
    	// serves directly as the table index.
    	int phaseImgNum = (int) moon_phase(current_year,
    	        					   current_month,
    	        					   current_day);	
    	if (widget_LQ){
			remoteViews.setImageViewResource(R.id.widget_moon, imgArray_LQ[phaseImgNum]);
    	}
    	else{
    		remoteViews.setImageViewResource(R.id.widget_moon, imgArray[phaseImgNum]);
    	}
    	// The provider's static push sends these views by ComponentName, so every placed instance
    	// of MyWidget3Provider shows them, not a single widget id.
    	MyWidget3Provider.pushWidgetUpdate(context.getApplicationContext(), remoteViews);
    }
	SharedPreferences app_preferences;
	/**
	 * The coordinates are stored as the raw long bits of a double, so they must have been written
	 * with Double.doubleToLongBits; a missing key gives -90 for longitude and 40 for latitude.
	 */
	public void loadSavedPrefs(Context context) {
		app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
		widget_LQ = app_preferences.getBoolean("widget_LQ",false);
		currentLongWid = Double.longBitsToDouble(app_preferences.getLong("currentLong", Double.doubleToLongBits(-90)));
		currentLatWid= Double.longBitsToDouble(app_preferences.getLong("currentLat", Double.doubleToLongBits(40)));
	}
	SunMoonCalculator MoonCalc = null;
		// Age of the moon in days (0-29) for the given date
		double moon_phase(int year,
		                  int month,
		                  int day){
			// Worked example, 2000-01-06: n = floor(12.37 * 100.0417) = 1237, xtra comes to about
			// 1894.25 so i = 1894, jd = 2415020 + 34636 + 1894 = 2451550, julday also gives
			// 2451550, and (0 + 30) % 30 = 0.
			double n = 0;
			double RAD = 3.14159265/180;
			double t = 0;
			double t2 = 0;
			double as = 0;
			double am = 0;
			double xtra = 0;
			double i = 0;
			double j1 = 0;
			double jd = 0;
			// n grows by about 12.37 per year past 1900, and the month - 0.5 term samples it at
			// mid-month. floor keeps n whole, so jd below is a whole day count.
			n = Math.floor(12.37*(year-1900 + ((1.0*month - 0.5)/12.0)));
			t = n / 1236.85 ;
			t2   = t * t;
			as = 359.2242 + 29.105356 * n ;
			// as and am are angles in degrees; RAD turns them into radians for Math.sin.
			am = 306.0253 + 385.816918 * n + 0.010730 * t2 ;
			// The 1.53058868 * n here plus the 28 * n in jd advance the reference by about 29.53
			// days per step of n; the sine terms below add small corrections.
			xtra  = 0.75933 + 1.53058868 * n + ((1.178e-4) - (1.55e-7) * t) * t2;
			xtra += (0.1734 - 0.000393 * t) * Math.sin(RAD * as) - 0.4068 * Math.sin(RAD * am);
			// This matches floor except when xtra is a whole number at or below zero, where it
			// gives one less: xtra = -1.0 yields -2.
			i = (xtra > 0.0 ? Math.floor(xtra) : Math.ceil(xtra - 1.0));
			j1  = julday(year,month,day);
			jd  = (2415020 + 28 * n) + i;
			// j1 and jd are both whole, so the remainder is a whole day count. Adding 30 first
			// keeps a gap of up to 30 days behind jd from going negative.
			return  ((j1 - jd + 30) % 30);
		}
		 int julday (int year, int month, int day)
		  {
		    // Dates whose year*372 + month*31 + day reaches greg_min get the century correction
		    // below; 2000-01-06 gives 744037.
		    final int greg_min = 588829;
		    int jd = 0; // julian day to be returned.

		    if (year < 0) year++;
		    double jy = year;
		    double jm = month+1;

		    // January and February count as months 13 and 14 of the year before, so jy and jm
		    // shift together.
		    if (month <= 2)
		    {
		      jy--;
		      jm += 12;
		    }
		    // For 2000-01-06: jy = 1999 and jm = 14, so 730134 + 428 + 6 + 1720995 = 2451563
		    // before the correction.
		    jd = (int)(Math.floor(365.25 * jy) +
		               Math.floor(30.6001 * jm) +
		               day + 1720995.0);

		    // Test join to Gregorian calendar
		    if (year*12*31+month*31+day >= greg_min)
		    {
		      // For jy = 1999, ja is 19 and the correction is 2 - 19 + 4 = -13, giving 2451550.
		      double ja = Math.floor(0.01 * jy);

		      jd = (int)(jd + 2 - ja + Math.floor(0.25 * ja));
		    }
		    return jd;
		}
	
}
