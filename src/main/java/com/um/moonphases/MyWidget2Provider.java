/*
 * Draws the moon widget whenever the system asks for an update, and offers two static helpers.
 * pushWidgetUpdate installs one RemoteViews on every widget of this provider, and
 * buildButtonPendingIntent builds the update broadcast. onUpdate loads saved preferences into
 * fields and turns today's date into a phase index from 0 to 29 through moon_phase and julday. It
 * picks the picture from one of two 30-entry drawable sets, fills age, illumination, rise and set
 * text from SunMoonCalculator, and pushes the result. MyWidget2IntentReceiver repeats these steps
 * and also pushes through pushWidgetUpdate.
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
import android.util.Log;
import android.widget.RemoteViews;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;

public class MyWidget2Provider extends AppWidgetProvider {
	
	/**
	 * Selects the phase_sm pictures when true; loadSavedPrefs refills it from the "widget_LQ"
	 * preference.
	 */
	boolean widget_LQ = false;
	/**
	 * Longitude and latitude given to the age, rise and set calls; they are set by loadSavedPrefs
	 * before any of those calls.
	 */
	double currentLongWid = 0;
	double currentLatWid = 0;
	SunMoonCalculator MoonCalc = null;
	/**
	 * Days in the cycle: the wrap value in moon_phase and the length of both drawable arrays.
	 */
	static final double PERIOD = 30.0;
	/**
	 * One full cosine period in getIllumPercentFromPhaseNum covers this many phase steps.
	 */
	static final double SCALE = 30.0;
	/**
	 * Last input and output of getIllumPercentFromPhaseNum, kept on the instance.
	 */
	double _pos = 0;
	double moonIllumPercent;
	
	SharedPreferences app_preferences;
	
	/**
	 * appWidgetIds is never read: the views go out by ComponentName through pushWidgetUpdate, so
	 * every placed instance shows the same picture.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.widget2_layout);
		
		Intent configIntent = new Intent(context, SplashScreen.class);
	    // One PendingIntent opening SplashScreen serves both the moon image and the background
	    // layout, so a tap on either opens it.
	    PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, configIntent, 0);
	    
	    remoteViews.setOnClickPendingIntent(R.id.widget_moon, configPendingIntent);
	    remoteViews.setOnClickPendingIntent(R.id.widget_layout_withbg, configPendingIntent);

		// ##############################################################
		// Calendar stuff
		// ##############################################################
		
		Calendar c = Calendar.getInstance(); 
		
		// Calendar.MONTH counts from 0, so adding 1 gives the 1 to 12 months that julday and
		// moon_phase work with.
		int current_year=c.get(Calendar.YEAR);
		int current_month=c.get(Calendar.MONTH)+1;
		int current_day=c.get(Calendar.DAY_OF_MONTH);
		
		// Full-size pictures, one per cycle day; the entry at phaseImgNum is shown unless
		// widget_LQ is set.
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
		
		// Alternative phase_sm pictures in the same order as imgArray.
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

		// Fills the coordinate fields read by the calculator calls below, so it has to run first.
		loadSavedPrefs(context);
		
		// Construction uses midnight and coordinates 0,0, while each later call passes 20:00:00
		// and the stored coordinates explicitly.
		try {
      		 // Year,	 Month,	  Day,	  Hour,  Minutes,  Seconds,	 Longitude,  Latitude
			MoonCalc = new SunMoonCalculator(current_year,current_month,current_day,0,0,0,0.0,0.0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The phase value is whole (julday returns an int, and c and i are whole), so the int cast
		// just selects an array index, e.g. 27.0 gives 27.
		int phaseImgNum = (int) moon_phase(current_year,current_month,current_day);

		// Age is formatted to one decimal and followed by the illumination for the same index,
		// e.g. "3.5 days, 10%" for index 3 (cos 36° ≈ 0.809, so 9.55 rounds to 10).
		remoteViews.setTextViewText(
				R.id.txt_wid_moonAge,
						String.format("%.1f",MoonCalc.getMoonAge(current_year,current_month,current_day,20,0,0,currentLongWid,currentLatWid)) + " days, " 
						+ (int)getIllumPercentFromPhaseNum(phaseImgNum) + "%");
		remoteViews.setTextViewText(
				R.id.wid_moon_riseTime,
						MoonCalc.getMoonRise(current_year,current_month,current_day,20,0,0,currentLongWid,currentLatWid));
		remoteViews.setTextViewText(
				R.id.wid_moon_setTime,
						MoonCalc.getMoonSet(current_year,current_month,current_day,20,0,0,currentLongWid,currentLatWid));
		// Both arrays share the index, so the preference only changes which picture set is shown.
		if (widget_LQ){
			remoteViews.setImageViewResource(R.id.widget_moon,imgArray_LQ[phaseImgNum]);
		} else {
		remoteViews.setImageViewResource(R.id.widget_moon,imgArray[phaseImgNum]);
		}
		
		pushWidgetUpdate(context, remoteViews);
	}

	/**
	 * Gives the position of a date within the 30-day cycle. c is a floored count from the year and
	 * mid-month, and jd2 is a day number from c plus the whole part of the corrected xtra. The
	 * date's julday minus jd2 is wrapped by 30, with PERIOD added first because Java's % keeps a
	 * negative sign: -5 becomes 25, and 33 becomes 3.
	 */
	double moon_phase(int year, int month, int day)
	{
	   // calculates the day within the 30-day moon cycle
	   double RAD = 3.14159265/180;
	   double c,t,t2,as,am,xtra,i,j1,jd2;
	   c=Math.floor(12.37*(year-1900+(1.0*month-0.5)/12.0));
	   t=c/1236.85;
	   t2=t*t;
	   as=359.2242+29.105356*c;
	   am=306.0253+385.816918*c+0.010730*t2;
	   xtra=0.75933+1.53058868*c+((1.178e-4)-(1.55e-7)*t)*t2;
	   xtra=xtra+(0.1734-0.000393*t)*Math.sin(RAD*as)-0.4068*Math.sin(RAD*am);
	   // Whole part of xtra, with negatives taken one step lower: 1.9 gives 1, and -0.2 gives
	   // ceil(-1.2) = -1.
	   i=xtra>0?Math.floor(xtra):Math.ceil(xtra-1);
	   j1=julday(year,month,day);
	   jd2=2415020 + 28*c+i;
	   return (j1-jd2+PERIOD)%PERIOD;
		} 

		/**
		 * Returns the whole day number for a calendar date. Example, 15 July 2021: jy 2021, jm 8,
		 * 738170 + 244 + 15 + 1720995 = 2459424; ja is 20, giving 2459424 + 2 - 20 + 5 = 2459411.
		 */
		int  julday(int year, int month, int day){
			double jy,jm;
		    if (year<0) ++year;
		     jy=year;
		     jm=month+1;
		    // January and February are treated as months 13 and 14 of the year before, so the leap
		    // day ends the counted year.
		    if (month<=2){ jy--; jm+=12;};
		    double jul = Math.floor(365.25*jy)+Math.floor(30.6001*jm)+day+1720995;
		    // test whether to change to Gregorian Calendar
		    if (day+31*(month+12*year) >= 15+31*(10+12*1582))
		    {
		       // Applied only from 15 October 1582 on: it adds 2, subtracts the century count ja
		       // and adds back a quarter of it; for years 2000 to 2099 the net change is -13.
		       double ja=Math.floor(0.01*jy);
		        jul=jul+2-ja+Math.floor(0.25*ja);
		    }
			return (int) jul;
		}
	
	/**
	 * Returns 50 × (1 − cos(2π·pos/30)) rounded to a whole number: 0 at position 0, 100 at 15 and
	 * 50 at 7.5. It overwrites _pos and moonIllumPercent and logs the value under the "MoonIllum"
	 * tag.
	 */
	public double getIllumPercentFromPhaseNum(double positionInSequence) {
	_pos = positionInSequence;
		
	double percent = Math.cos(_pos * 2 * Math.PI / SCALE);
	
	moonIllumPercent = 15.0 + (15.0 * percent);
	
	moonIllumPercent = 100.0 - (moonIllumPercent / 30.0) * 100.0;
	
	moonIllumPercent = round(moonIllumPercent, 0);
	
    Log.d("MoonIllum", String.valueOf(moonIllumPercent));

	return moonIllumPercent;
	}

	/**
	 * Uses the exact binary value of the double with HALF_UP, so round(0.125, 2) gives 0.13 while
	 * round(2.675, 2) gives 2.67.
	 */
	public static double round(double value, int places) {
	    if (places < 0) throw new IllegalArgumentException();
	    BigDecimal bd = new BigDecimal(value);
	    bd = bd.setScale(places, RoundingMode.HALF_UP);
	    return bd.doubleValue();
	}

	/**
	 * Coordinates are kept in preferences as the long bit pattern of a double; missing keys decode
	 * to -90.0 longitude and 40.0 latitude.
	 */
	public void loadSavedPrefs(Context context) {
		app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
		widget_LQ = app_preferences.getBoolean("widget_LQ", false);
		currentLongWid = Double.longBitsToDouble(app_preferences.getLong("currentLong", Double.doubleToLongBits(-90.0)));
		currentLatWid = Double.longBitsToDouble(app_preferences.getLong("currentLat", Double.doubleToLongBits(40.0)));
	}

	/**
	 * Wraps an implicit broadcast carrying WidgetUtils.WIDGET_UPDATE_ACTION, the action
	 * MyWidget2IntentReceiver checks for. FLAG_UPDATE_CURRENT with request code 0 reuses one
	 * matching PendingIntent and refreshes its extras.
	 */
	public static PendingIntent buildButtonPendingIntent(Context context) {
		Intent intent = new Intent();
		intent.setAction(WidgetUtils.WIDGET_UPDATE_ACTION);
		return PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Addresses the provider by ComponentName, so updateAppWidget replaces the views of all its
	 * widget instances at once; the receiver calls this with the application context.
	 */
	public static void pushWidgetUpdate(Context context, RemoteViews remoteViews) {
		ComponentName myWidget = new ComponentName(context,
				MyWidget2Provider.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(myWidget, remoteViews);
	}
}
