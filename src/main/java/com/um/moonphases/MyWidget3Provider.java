/*
 * Draws the third widget when the system asks the provider to update. It builds the widget3_layout
 * views with a tap that opens SplashScreen, loads the picture style and coordinates from the
 * default shared preferences, fills the rise and set text from SunMoonCalculator, and sets one of
 * 30 moon pictures chosen by moon_phase. pushWidgetUpdate sends the views to every instance of the
 * provider, and MyWidget3IntentReceiver calls the same method for its refresh.
 * buildButtonPendingIntent makes a broadcast with WidgetUtils.WIDGET_UPDATE_ACTION, the action the
 * receiver checks for. The date and phase helpers repeat the receiver's code, so both paths pick
 * the same picture for a given day.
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

@SuppressWarnings("unused")
public class MyWidget3Provider extends AppWidgetProvider {
	@Override
	  public void onUpdate(Context context,AppWidgetManager appWidgetManager, int[] appWidgetIds)
	    {
	        // appWidgetIds is not read. The views are pushed by ComponentName at the end, so all
	        // instances get the same content.
	        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget3_layout);
	        Intent configIntent = new Intent(context, SplashScreen.class);
	
	        // Request code 0 with no flags, so an equal intent to SplashScreen yields the same
	        // PendingIntent on each update.
	        PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, configIntent, 0);
			remoteViews.setOnClickPendingIntent(R.id.widget_moon, configPendingIntent);
        Calendar c = Calendar.getInstance();
        int current_year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0; adding one gives the 1-12 month the helpers below expect.
        int current_month = c.get(Calendar.MONTH)+1;
        int current_day = c.get(Calendar.DAY_OF_MONTH);
    	// Filled slot by slot: slot k holds the drawable with the same two-digit number, matching
    	// the 0-29 value from moon_phase.
    	Integer[] imgArray = new Integer[30];
    	imgArray[0] = R.drawable.moon_phase_00;
    	imgArray[1] = R.drawable.moon_phase_01;
    	imgArray[2] = R.drawable.moon_phase_02;
    	imgArray[3] = R.drawable.moon_phase_03;
    	imgArray[4] = R.drawable.moon_phase_04;
    	imgArray[5] = R.drawable.moon_phase_05;
    	imgArray[6] = R.drawable.moon_phase_06;
    	imgArray[7] = R.drawable.moon_phase_07;
    	imgArray[8] = R.drawable.moon_phase_08;
    	imgArray[9] = R.drawable.moon_phase_09;
    	imgArray[10] = R.drawable.moon_phase_10;
    	imgArray[11] = R.drawable.moon_phase_11;
    	imgArray[12] = R.drawable.moon_phase_12;
    	imgArray[13] = R.drawable.moon_phase_13;
    	imgArray[14] = R.drawable.moon_phase_14;
    	imgArray[15] = R.drawable.moon_phase_15;
    	imgArray[16] = R.drawable.moon_phase_16;
    	imgArray[17] = R.drawable.moon_phase_17;
    	imgArray[18] = R.drawable.moon_phase_18;
    	imgArray[19] = R.drawable.moon_phase_19;
    	imgArray[20] = R.drawable.moon_phase_20;
    	imgArray[21] = R.drawable.moon_phase_21;
    	imgArray[22] = R.drawable.moon_phase_22;
    	imgArray[23] = R.drawable.moon_phase_23;
    	imgArray[24] = R.drawable.moon_phase_24;
    	imgArray[25] = R.drawable.moon_phase_25;
    	imgArray[26] = R.drawable.moon_phase_26;
    	imgArray[27] = R.drawable.moon_phase_27;
    	imgArray[28] = R.drawable.moon_phase_28;
    	imgArray[29] = R.drawable.moon_phase_29;
    	// This is the phase_sm_ set, used when widget_LQ is true. It is numbered the same way and
    	// must also hold 30 entries.
    	Integer[] imgArray_LQ = new Integer[30];
    	imgArray_LQ[0] = R.drawable.phase_sm_00;
    	imgArray_LQ[1] = R.drawable.phase_sm_01;
    	imgArray_LQ[2] = R.drawable.phase_sm_02;
    	imgArray_LQ[3] = R.drawable.phase_sm_03;
    	imgArray_LQ[4] = R.drawable.phase_sm_04;
    	imgArray_LQ[5] = R.drawable.phase_sm_05;
    	imgArray_LQ[6] = R.drawable.phase_sm_06;
    	imgArray_LQ[7] = R.drawable.phase_sm_07;
    	imgArray_LQ[8] = R.drawable.phase_sm_08;
    	imgArray_LQ[9] = R.drawable.phase_sm_09;
    	imgArray_LQ[10] = R.drawable.phase_sm_10;
    	imgArray_LQ[11] = R.drawable.phase_sm_11;
    	imgArray_LQ[12] = R.drawable.phase_sm_12;
    	imgArray_LQ[13] = R.drawable.phase_sm_13;
    	imgArray_LQ[14] = R.drawable.phase_sm_14;
    	imgArray_LQ[15] = R.drawable.phase_sm_15;
    	imgArray_LQ[16] = R.drawable.phase_sm_16;
    	imgArray_LQ[17] = R.drawable.phase_sm_17;
    	imgArray_LQ[18] = R.drawable.phase_sm_18;
    	imgArray_LQ[19] = R.drawable.phase_sm_19;
    	imgArray_LQ[20] = R.drawable.phase_sm_20;
    	imgArray_LQ[21] = R.drawable.phase_sm_21;
    	imgArray_LQ[22] = R.drawable.phase_sm_22;
    	imgArray_LQ[23] = R.drawable.phase_sm_23;
    	imgArray_LQ[24] = R.drawable.phase_sm_24;
    	imgArray_LQ[25] = R.drawable.phase_sm_25;
    	imgArray_LQ[26] = R.drawable.phase_sm_26;
    	imgArray_LQ[27] = R.drawable.phase_sm_27;
    	imgArray_LQ[28] = R.drawable.phase_sm_28;
    	imgArray_LQ[29] = R.drawable.phase_sm_29;                            
                                    
    	// Sets widget_LQ and the coordinates before they are read below; without this call they
    	// keep false and 0.0.
    	loadSavedPrefs(context);
    	try {
			// Built for today's date with zeros and 0.0 coordinates; the rise and set calls pass
			// their own 20, 0, 0 and the stored coordinates.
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
    	// No age text is shown in this layout, so the field is set empty.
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
    	// The double from moon_phase is a whole number, so the cast keeps it and it indexes the
    	// tables directly.
    	int phaseImgNum = (int) moon_phase(current_year,
    	        					   current_month,
    	        					   current_day);	
    	if (widget_LQ){
			remoteViews.setImageViewResource(R.id.widget_moon, imgArray_LQ[phaseImgNum]);
    	}
    	else{
    		remoteViews.setImageViewResource(R.id.widget_moon, imgArray[phaseImgNum]);
    	}
    	
    	
    	
    	// Uses the context given to onUpdate, while the receiver passes its application context to
    	// the same method.
    	pushWidgetUpdate(context, remoteViews);
	}
	 int julday (int year, int month, int day)
	  {
	    // Dates with year*372 + month*31 + day at or above greg_min receive the century
	    // correction. For 2000-01-16 the raw sum is 2451573 and the correction -13 gives 2451560.
	    final int greg_min = 588829;
	    int jd = 0; // julian day to be returned.

	    if (year < 0) year++;
	    double jy = year;
	    double jm = month+1;

	    // January and February are treated as months 13 and 14 of the previous year, so jy and jm
	    // change together.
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
	      // ja is floor(jy / 100); for jy = 1999 it is 19, and 2 - 19 + floor(4.75) = -13.
	      double ja = Math.floor(0.01 * jy);

	      jd = (int)(jd + 2 - ja + Math.floor(0.25 * ja));
	    }
	    return jd;
	}
	  // Age of the moon in days (0-29) for the given date
	  double moon_phase(int year,
              int month,
              int day){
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
						// For 2000-01-16, n = 1237 and jd = 2451550, as for any January 2000 date.
						// julday gives 2451560, so the result is (10 + 30) % 30 = 10.
						n = Math.floor(12.37*(year-1900 + ((1.0*month - 0.5)/12.0)));
						t = n / 1236.85 ;
						t2   = t * t;
						as = 359.2242 + 29.105356 * n ;
						am = 306.0253 + 385.816918 * n + 0.010730 * t2 ;
						xtra  = 0.75933 + 1.53058868 * n + ((1.178e-4) - (1.55e-7) * t) * t2;
						xtra += (0.1734 - 0.000393 * t) * Math.sin(RAD * as) - 0.4068 * Math.sin(RAD * am);
						// Equal to floor except at whole xtra values at or below zero, where it is
						// one lower; for example, 0.0 gives -1.
						i = (xtra > 0.0 ? Math.floor(xtra) : Math.ceil(xtra - 1.0));
						j1  = julday(year,month,day); 
						jd  = (2415020 + 28 * n) + i;
						// Both day numbers are whole, so the result is a whole day count; the + 30
						// keeps gaps of up to 30 days before jd non-negative.
						return  ((j1 - jd + 30) % 30);
}
	  /**
	   * The intent names no component, only WidgetUtils.WIDGET_UPDATE_ACTION, which the receivers'
	   * onReceive compares against. With request code 0 and FLAG_UPDATE_CURRENT, an existing
	   * matching PendingIntent is kept and its extras are replaced.
	   */
	  public static PendingIntent buildButtonPendingIntent(Context context) 
	{
		 	Intent intent = new Intent();
		    intent.setAction(WidgetUtils.WIDGET_UPDATE_ACTION);
		    return(PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
	  }
	  /**
	   * Static so receivers can call it without a provider instance. updateAppWidget with a
	   * ComponentName replaces the views of every placed instance of MyWidget3Provider.
	   */
	  public static void pushWidgetUpdate(Context context, RemoteViews remoteViews){
	        ComponentName myWidget = new ComponentName(context, MyWidget3Provider.class);
	        AppWidgetManager manager = AppWidgetManager.getInstance(context);
	        manager.updateAppWidget(myWidget, remoteViews);
	    }
	  /**
	   * Per-instance state that onUpdate reads only after loadSavedPrefs has filled it.
	   */
	  boolean widget_LQ = false;
		SharedPreferences app_preferences;
	  double currentLongWid = 0.0;
	  double currentLatWid = 0.0;
	  /**
	   * Built anew on each onUpdate for the current date.
	   */
	  SunMoonCalculator MoonCalc = null;
		/**
		 * The coordinates are kept as the long bits of a double, so they must be written with
		 * Double.doubleToLongBits. A missing key gives -90 longitude and 40 latitude.
		 */
		public void loadSavedPrefs(Context context) {
			app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
			widget_LQ = app_preferences.getBoolean("widget_LQ",false);
			currentLongWid = Double.longBitsToDouble(app_preferences.getLong("currentLong", Double.doubleToLongBits(-90)));
			currentLatWid= Double.longBitsToDouble(app_preferences.getLong("currentLat", Double.doubleToLongBits(40)));
		}
}
