/*
 * Builds the views for the fifth home-screen widget and pushes them to every placed instance of
 * it. On each update it reads today's date and turns it into days since the last new moon. It then
 * picks one of thirty moon images and shows a percent-lit text. julday gives a day number that
 * moon_phase compares with an estimated new-moon day, and getIllumPercentFromPhaseNum maps the
 * truncated day count to a percentage through round. loadSavedPrefs must run before the image is
 * picked, because it sets widget_LQ, which selects the smaller image set.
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

public class MyWidget5Provider extends AppWidgetProvider{
	/**
	 * Divides the 0 to 30 cosine value in getIllumPercentFromPhaseNum to get a fraction of the
	 * full disc; it has to stay twice the 15.0 amplitude used there, or full moon would no longer
	 * reach 100%.
	 */
	static final double SCALE = 30.0;
	/**
	 * Length in days of the phase cycle, used by the wrap-around in moon_phase and by the cosine
	 * in getIllumPercentFromPhaseNum; both image arrays have one entry per day of it.
	 */
	static final double PERIOD = 30.0;
	/**
	 * Set by loadSavedPrefs; when true, onUpdate shows the phase_sm images instead of the
	 * moon_phase images.
	 */
	boolean widget_LQ = false;
	double moonIllumPercent;
	/**
	 * Longitude and latitude filled by loadSavedPrefs; in this class they are only stored.
	 */
	double currentLongWid = 0;
	double currentLatWid = 0;
	SunMoonCalculator MoonCalc = null;
	double _pos = 0;
	SharedPreferences app_preferences;
	
	/**
	 * appWidgetIds is not read, because pushWidgetUpdate replaces the views of every instance of
	 * this provider at once.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		//get the instance of remoteviews
		RemoteViews updateViews = new RemoteViews(context.getPackageName(),
				R.layout.widget5_layout);
		// The views are sent whole on each update, so the tap on the moon image that opens
		// SplashScreen has to be set again every time.
		Intent configIntent = new Intent(context, SplashScreen.class);
		PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, configIntent, 0);
		updateViews.setOnClickPendingIntent(R.id.widget_moon, configPendingIntent);
		// Create an instance of GregorianCalendar representing the current time.
	     Calendar c = Calendar.getInstance();
	     // Get the components of the time
	     int current_year = c.get(Calendar.YEAR);
	     int current_month = c.get(Calendar.MONTH) + 1;   // Note: zero based!
	     int current_day = c.get(Calendar.DAY_OF_MONTH);
	     
	     //Create Integer array referencing an instance of Integer for each phase image
	     Integer[] imgArray = new Integer[30];
		  // Index i holds the image for i whole days after new moon; the illumination formula
		  // gives 0% at index 0 and 100% at index 15.
		  imgArray[ 0]=R.drawable.moon_phase_00;
		  imgArray[ 1]=R.drawable.moon_phase_01;
		  imgArray[ 2]=R.drawable.moon_phase_02;
		  imgArray[ 3]=R.drawable.moon_phase_03;
		  imgArray[ 4]=R.drawable.moon_phase_04;
		  imgArray[ 5]=R.drawable.moon_phase_05; 
		  imgArray[ 6]=R.drawable.moon_phase_06; 
		  imgArray[ 7]=R.drawable.moon_phase_07;
		  imgArray[ 8]=R.drawable.moon_phase_08;
		  imgArray[ 9]=R.drawable.moon_phase_09; 
		  imgArray[10]=R.drawable.moon_phase_10; 
		  imgArray[11]=R.drawable.moon_phase_11; 
		  imgArray[12]=R.drawable.moon_phase_12;
		  imgArray[13]=R.drawable.moon_phase_13;
		  imgArray[14]=R.drawable.moon_phase_14; 
		  imgArray[15]=R.drawable.moon_phase_15; 
		  imgArray[16]=R.drawable.moon_phase_16; 
		  imgArray[17]=R.drawable.moon_phase_17;
		  imgArray[18]=R.drawable.moon_phase_18;
		  imgArray[19]=R.drawable.moon_phase_19; 
		  imgArray[20]=R.drawable.moon_phase_20; 
		  imgArray[21]=R.drawable.moon_phase_21; 
		  imgArray[22]=R.drawable.moon_phase_22;
		  imgArray[23]=R.drawable.moon_phase_23; 
		  imgArray[24]=R.drawable.moon_phase_24; 
		  imgArray[25]=R.drawable.moon_phase_25; 
		  imgArray[26]=R.drawable.moon_phase_26; 
		  imgArray[27]=R.drawable.moon_phase_27; 
		  imgArray[28]=R.drawable.moon_phase_28; 
		  imgArray[29]=R.drawable.moon_phase_29;
		  
		//Create Integer array referencing an instance of Integer for each LQ phase image
		  Integer[] imgArray_LQ = new Integer[30];
		  // Same day-to-image order as imgArray, used only when widget_LQ is true.
		  imgArray_LQ[ 0]=R.drawable.phase_sm_00;
		  imgArray_LQ[ 1]=R.drawable.phase_sm_01;
		  imgArray_LQ[ 2]=R.drawable.phase_sm_02;
		  imgArray_LQ[ 3]=R.drawable.phase_sm_03;
		  imgArray_LQ[ 4]=R.drawable.phase_sm_04;
		  imgArray_LQ[ 5]=R.drawable.phase_sm_05; 
		  imgArray_LQ[ 6]=R.drawable.phase_sm_06; 
		  imgArray_LQ[ 7]=R.drawable.phase_sm_07;
		  imgArray_LQ[ 8]=R.drawable.phase_sm_08;
		  imgArray_LQ[ 9]=R.drawable.phase_sm_09; 
		  imgArray_LQ[10]=R.drawable.phase_sm_10; 
		  imgArray_LQ[11]=R.drawable.phase_sm_11; 
		  imgArray_LQ[12]=R.drawable.phase_sm_12;
		  imgArray_LQ[13]=R.drawable.phase_sm_13;
		  imgArray_LQ[14]=R.drawable.phase_sm_14; 
		  imgArray_LQ[15]=R.drawable.phase_sm_15; 
		  imgArray_LQ[16]=R.drawable.phase_sm_16; 
		  imgArray_LQ[17]=R.drawable.phase_sm_17;
		  imgArray_LQ[18]=R.drawable.phase_sm_18;
		  imgArray_LQ[19]=R.drawable.phase_sm_19; 
		  imgArray_LQ[20]=R.drawable.phase_sm_20; 
		  imgArray_LQ[21]=R.drawable.phase_sm_21; 
		  imgArray_LQ[22]=R.drawable.phase_sm_22;
		  imgArray_LQ[23]=R.drawable.phase_sm_23; 
		  imgArray_LQ[24]=R.drawable.phase_sm_24; 
		  imgArray_LQ[25]=R.drawable.phase_sm_25; 
		  imgArray_LQ[26]=R.drawable.phase_sm_26; 
		  imgArray_LQ[27]=R.drawable.phase_sm_27; 
		  imgArray_LQ[28]=R.drawable.phase_sm_28; 
		  imgArray_LQ[29]=R.drawable.phase_sm_29;
		  
		  //load the widget_LQ pref in case it has changed
		  loadSavedPrefs(context);
		//get moon's phase from date
		     try {
				 MoonCalc = new SunMoonCalculator(current_year,  current_month,  current_day,
						 0, 0, 0, 0, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
		     // The cast drops the fraction, so 29.9 days gives index 29 and 0.4 gives 0, which
		     // stays inside the 30-entry arrays while moon_phase returns a value in [0, 30).
		     int phaseImgNum = (int) moon_phase(current_year, current_month, current_day);
		//update the LEM text view with % illuminated
		updateViews.setTextViewText(R.id.txt_wid_moonAge, String.valueOf(getIllumPercentFromPhaseNum(phaseImgNum)) + "%");
		if(widget_LQ)
			updateViews.setImageViewResource(R.id.widget_moon, imgArray_LQ[phaseImgNum]);
		else
			updateViews.setImageViewResource(R.id.widget_moon, imgArray[phaseImgNum]);   
        pushWidgetUpdate(context, updateViews);
      }

		// Days since the last new moon, in the range [0, 30)
		double moon_phase (int year, int month, int day){
			// j and jd below are day numbers on the same scale, so their difference is a count of
			// days.
			double j = julday(year, month, day);
			double RAD = 3.14159265/180; // degrees to radians
			// Fractional years since 1900 taken at mid-month, e.g. March 2024 gives 124 + 2.5/12 ≈
			// 124.21.
			double decimalYr = year - 1900 + (month - 0.5)/12.0;
			// k counts lunations at 12.37 per year, so 124.21 years gives floor(1536.46) = 1536.
			double k = Math.floor(12.37 * decimalYr);
			double T = k/1236.85;
			double T2 = T*T;
			// f is a day offset whose whole part is added to 28*k below; with the 1.53058868*k
			// term, each step of k moves the new-moon estimate about 29.53 days.
			double f = 0.75933 + 1.53058868*k + (0.0001178-0.000000155*T)*T2;
			
			// Sun and Moon corrections
			f += (0.1734 - 0.000393*T) * Math.sin(RAD*(359.2242+29.105356*k))
					- 0.4068 * Math.sin(RAD*(306.0253+385.816918*k+0.01073*T2));
			// Takes the whole-day part rounding down for non-integer f, also when f is negative,
			// e.g. f = -0.3 gives ceil(-1.3) = -1.
			int I = f > 0 ? (int) Math.floor(f) : (int) Math.ceil(f-1);
			double jd = 2415020 + 28*k + I;
			// Java's % keeps the sign of its left side, so PERIOD is added first: j - jd = -2
			// gives 28, and 33 gives 63 % 30 = 3.
			double res = (j - jd + PERIOD) % PERIOD;
			return res;
		}
	    
	    /**
	     * Julian day number for a date with months 1 to 12; years below zero are moved up one
	     * because the count has no year zero.
	     */
	    int julday ( int year, int month, int day) {
	    // Computation of the Julian day
	        if (year < 0)
	        	year++;
	        
	        double jy = year;
	        double jm = month + 1;
	        // January and February count as months 13 and 14 of the year before, which puts the
	        // leap day at the end of the counted year; February 2024 uses jy = 2023 and jm = 15.
	        if (month <= 2){
	            jy--;
	            jm += 12.0;
	        }
	            double jul = Math.floor(365.25 * jy) + Math.floor(30.6001 * jm) + day + 1720995;
	            // Packs the date as (year*12+month)*31+day so that the test below can compare it
	            // with 15 October 1582 packed the same way.
	            double IGREG = (year*12+month)*31+day;
	    //test whether to change to Gregorian Calendar
	            if (IGREG >= (15 + 31 * (10 + 12 * 1582))) {
	                double ja = Math.floor(0.01 * jy);
	                // Gregorian century correction: one day less per century, one day back every
	                // four centuries.
	                jul += 2 - ja + Math.floor(0.25 * ja);
	            }
	            return (int) jul;
	    }
	        
	    /**
	     * Maps days since new moon to a percent lit: pos 0 gives 0%, pos 15 gives 100%, and pos 7
	     * gives 15*0.1045+15 = 16.57, then 100 - 55.23 = 44.77, rounded to 44.8. The values are
	     * also left in _pos and moonIllumPercent.
	     */
	    public double getIllumPercentFromPhaseNum(double positionInSequence) {
	        _pos = positionInSequence;
	        moonIllumPercent = (15.0 * Math.cos(_pos * 2. * Math.PI / PERIOD) + 15.) ;
	        //formula:
	        //15*cos(_pos*2*pi/period)+15
	        
	        moonIllumPercent = round((100.0 - (moonIllumPercent/SCALE)*100.), 1);
	        	        	        
	        Log.d("MoonIllum", String.valueOf(moonIllumPercent));
	        return moonIllumPercent;
	    }
	    
	    /**
	     * Rounds half up to the given number of decimal places through BigDecimal; negative places
	     * throw IllegalArgumentException.
	     */
	    public static double round(double value, int places) {
			//use BigDecimal over floats or doubles.
			//Can cause precision issues in your calculations
			if (places < 0) throw new IllegalArgumentException();
	
			BigDecimal bd = new BigDecimal(value);
			bd = bd.setScale(places, RoundingMode.HALF_UP);
			return bd.doubleValue();
		}  
	    
	    /**
	     * Coordinates are stored as the raw bits of a double in a long preference, so they are
	     * read back with longBitsToDouble; absent keys give widget_LQ false, longitude -90 and
	     * latitude 40.
	     */
	    public void loadSavedPrefs(Context context) {
	    	app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
	        widget_LQ = app_preferences.getBoolean("widget_LQ", false);
	        currentLongWid = Double.longBitsToDouble(app_preferences
	                .getLong("currentLong", Double.doubleToLongBits(-90.))); // default
	                                                                            // location
	        currentLatWid = Double.longBitsToDouble(app_preferences.getLong("currentLat",
	                Double.doubleToLongBits(40.))); // default location
	    }	    
	    /**
	     * The intent receivers redraw only when the action equals
	     * WidgetUtils.WIDGET_UPDATE_ACTION; request code 0 with FLAG_UPDATE_CURRENT makes repeated
	     * calls return the same PendingIntent.
	     */
	    public static PendingIntent buildButtonPendingIntent(Context context) {
	        Intent intent = new Intent();
	        intent.setAction(WidgetUtils.WIDGET_UPDATE_ACTION);
	        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    }
		/**
		 * Push the update to the actual widget
		 * 
		 * @param context
		 *            the application widget context
		 * @param updateViews
		 *            the updated remote views to show in the widget
		 */
		public static void pushWidgetUpdate(Context context, RemoteViews updateViews) {

			// Naming the provider class rather than single ids makes the manager replace the views
			// of every placed instance.
			ComponentName myWidget = new ComponentName(context, MyWidget5Provider.class);
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			manager.updateAppWidget(myWidget, updateViews);
		}
}
