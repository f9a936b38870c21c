/*
 * Refreshes the fourth widget when a broadcast carries WidgetUtils.WIDGET_UPDATE_ACTION. It builds
 * the widget4_layout views, reads today's date and the picture style from the default shared
 * preferences, and turns the 0-29 day index from moon_phase into both a moon picture and an
 * illumination percent for the text field. The percent comes from a cosine over a 30-day period,
 * is rounded to one decimal with BigDecimal, and is stored in the moonIllumPercent and _pos fields
 * as well as returned. moon_phase and julday work out the day index exactly as in the third
 * widget's classes. The coordinates are loaded with the style, but this refresh draws no rise or
 * set text.
 */
package com.um.moonphases;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;

@SuppressWarnings("unused")
public class   MyWidget4IntentReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the action set in MyWidget4Provider.buildButtonPendingIntent starts a refresh here.
		if (intent.getAction().equals(WidgetUtils.WIDGET_UPDATE_ACTION)) {
		       updateWidgetPictureAndButtonListener(context);
		     }
	}
	/**
	 * When true, the phase_sm_ pictures are used; loadSavedPrefs reads it from "widget_LQ", with
	 * false as the default.
	 */
	boolean widget_LQ = false;
    /**
     * loadSavedPrefs fills the coordinates, but this refresh does not read them.
     */
    double currentLongWid = 0.0;
    double currentLatWid = 0.0;
    private void updateWidgetPictureAndButtonListener(Context context) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget4_layout);
		// New views replace the old ones whole, so the tap that opens SplashScreen is set again.
		PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, SplashScreen.class), 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_moon, configPendingIntent);
		Calendar c = Calendar.getInstance();
    	int current_year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so one is added for the 1-12 month that moon_phase and
        // julday expect.
        int current_month = c.get(Calendar.MONTH)+1;
        int current_day = c.get(Calendar.DAY_OF_MONTH);
    	// Both tables are indexed 0-29 by moon_phase's result and must each hold exactly 30
    	// drawables in matching order.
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
    	// Has to run before the picture choice below so that widget_LQ reflects the stored
    	// setting.
    	loadSavedPrefs(context);
    	try {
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
		// The index is computed before the text because the percent is derived from it.
		int phaseImgNum = (int) moon_phase(current_year,
		        					   current_month,
		        					   current_day);	
    	// For index 10 the text becomes "75.0%". String.valueOf of the rounded double keeps one
    	// decimal, so index 0 shows "0.0%".
    	remoteViews.setTextViewText(R.id.txt_wid_moonAge, String.valueOf(getIllumPercentFromPhaseNum(phaseImgNum))+"%");
    	if (widget_LQ){
			remoteViews.setImageViewResource(R.id.widget_moon, imgArray_LQ[phaseImgNum]);
    	}
    	else{
    		remoteViews.setImageViewResource(R.id.widget_moon, imgArray[phaseImgNum]);
    	}

    	// Sent through MyWidget4Provider.pushWidgetUpdate, so these views go to the instances of
    	// that provider's ComponentName.
    	MyWidget4Provider.pushWidgetUpdate(context.getApplicationContext(), remoteViews);
    }
	SharedPreferences app_preferences;
	SunMoonCalculator MoonCalc = null;
		// Age of the moon in days (0-29) for the given date
		double moon_phase(int year,
		                  int month,
		                  int day){
			// Worked example, 2000-01-20: n = 1237 and jd = 2451550, as for every January 2000
			// date. julday gives 2451564, so the result is (14 + 30) % 30 = 14.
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
			// n rises by about 12.37 per year after 1900 and is taken at mid-month through month -
			// 0.5. floor makes it whole, which keeps jd whole.
			n = Math.floor(12.37*(year-1900 + ((1.0*month - 0.5)/12.0)));
			t = n / 1236.85 ;
			t2   = t * t;
			as = 359.2242 + 29.105356 * n ;
			am = 306.0253 + 385.816918 * n + 0.010730 * t2 ;
			xtra  = 0.75933 + 1.53058868 * n + ((1.178e-4) - (1.55e-7) * t) * t2;
			xtra += (0.1734 - 0.000393 * t) * Math.sin(RAD * as) - 0.4068 * Math.sin(RAD * am);
			// Agrees with floor except when xtra is a whole number at or below zero, where it
			// returns one less; for example, -1.0 gives -2.
			i = (xtra > 0.0 ? Math.floor(xtra) : Math.ceil(xtra - 1.0));
			j1  = julday(year,month,day);
			jd  = (2415020 + 28 * n) + i;
			// The result is a whole day count. The + 30 keeps gaps of up to 30 days behind jd from
			// turning negative under Java's %.
			return  ((j1 - jd + 30) % 30);
		}
		 int julday (int year, int month, int day)
		  {
		    // The century correction below applies when year*372 + month*31 + day reaches
		    // greg_min; 2000-01-20 gives 744051.
		    final int greg_min = 588829;
		    int jd = 0; // julian day to be returned.

		    if (year < 0) year++;
		    double jy = year;
		    double jm = month+1;

		    // January and February count as months 13 and 14 of the prior year, so the 365.25 and
		    // 30.6001 terms stay in step.
		    if (month <= 2)
		    {
		      jy--;
		      jm += 12;
		    }
		    jd = (int)(Math.floor(365.25 * jy) +
		               Math.floor(30.6001 * jm) +
		               day + 1720995.0);

		    // Test join to Gregorian calendar
		    if (year*12*31+month*31+day >= greg_min)
		    {
		      // For jy = 1999, ja = 19 and the correction is 2 - 19 + 4 = -13, turning 2451577
		      // into 2451564 for 2000-01-20.
		      double ja = Math.floor(0.01 * jy);

		      jd = (int)(jd + 2 - ja + Math.floor(0.25 * ja));
		    }
		    return jd;
		}
		 /**
		  * PERIOD matches the 30 picture slots, so the percent repeats every 30 index steps. SCALE
		  * cancels out, so the percent depends only on the cosine.
		  */
		 static final double PERIOD = 30;        // The Period of Illumination (new moon to new moon)
		 static final double SCALE  =  30;       // Scale of the illumination wave
		 /**
		  * Both fields are overwritten on every call to getIllumPercentFromPhaseNum.
		  */
		 double moonIllumPercent;                // The Illumination of the Moon in percent
		 double _pos = 0.0;    
	 /**
	  * Works out to 50 - 50*cos(2*pi*pos/30) percent: 0 gives 0.0, 7.5 gives 50.0, 10 gives 75.0
	  * and 15 gives 100.0. Any double is accepted.
	  */
	 public double getIllumPercentFromPhaseNum(double positionInSequence)
	  {
	     // The illumination follows a cosine wave over the period:
	     // Y[t] = I[m] - I[a]cos(2*pi*t/T)
	     // where
	     // Y[t] is the Illumination at time t
	     // I[m] is the mean Illumination
	     // I[a] is the amplitude of Illumination
	     // t is elapsed time since last new moon
	     // T is the total period
	     
	     _pos=positionInSequence;
	     
	     moonIllumPercent =  SCALE/2 + (SCALE/2)*(Math.cos(_pos*2.0*Math.PI/PERIOD));

	     // convert to percent, one decimal place
	     moonIllumPercent = 100.0-(moonIllumPercent/SCALE)*100.0;
	     // Rounded once here; that same value is logged under the "MoonIllum" tag and then
	     // returned.
	     moonIllumPercent = round(moonIllumPercent,1);
		 Log.d("MoonIllum",String.valueOf(moonIllumPercent));
	     return moonIllumPercent;
	  }
	/**
	 * new BigDecimal(value) takes the exact binary value of the double, and HALF_UP rounds it at
	 * the given scale; for example, round(74.96, 1) gives 75.0. Negative places throw
	 * IllegalArgumentException.
	 */
	public static double round(double value, int places) {
	    if (places < 0) throw new IllegalArgumentException();
	    
	    BigDecimal bd = new BigDecimal(value);
	    bd = bd.setScale(places, RoundingMode.HALF_UP);
	    return bd.doubleValue();
	}
	/**
	 * The coordinates are stored as the long bits of a double, so they must be written with
	 * Double.doubleToLongBits; missing keys give -90 and 40.
	 */
	public void loadSavedPrefs(Context context) {
		app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
		widget_LQ = app_preferences.getBoolean("widget_LQ",false);
		currentLongWid = Double.longBitsToDouble(app_preferences.getLong("currentLong", Double.doubleToLongBits(-90)));
		currentLatWid= Double.longBitsToDouble(app_preferences.getLong("currentLat", Double.doubleToLongBits(40)));
	}
	
}
