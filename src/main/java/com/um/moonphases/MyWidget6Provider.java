/*
 * Builds the sixth widget from today's date: it computes days since the last new moon and shows
 * the matching phase image. It also shows a text with the moon age and a whole-number percent lit,
 * plus moonrise and moonset times, then replaces the views of every instance. loadSavedPrefs must
 * run before the text is built, because currentLongWid and currentLatWid feed the
 * SunMoonCalculator calls. moon_phase and julday give the image index, while
 * getIllumPercentFromPhaseNum and round give the percentage.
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

public class MyWidget6Provider extends AppWidgetProvider {
	/**
	 * Normalizes the 0 to 30 cosine value in getIllumPercentFromPhaseNum; being twice the 15.0
	 * amplitude makes the result span 0 to 100.
	 */
	static final double SCALE = 30.0;
	/**
	 * Cycle length in days for the wrap in moon_phase and for the cosine period; it matches the 30
	 * images.
	 */
	static final double PERIOD = 30.0;
	boolean widget_LQ = false;
	double moonIllumPercent;
	/**
	 * Set by loadSavedPrefs and passed as longitude and latitude to the moon age, rise and set
	 * calls in onUpdate.
	 */
	double currentLongWid = 0;
	double currentLatWid = 0;
	/**
	 * Created in onUpdate from today's date; its age, rise and set methods fill the text views.
	 */
	SunMoonCalculator MoonCalc = null;
	double _pos = 0;
	SharedPreferences app_preferences;
	
	/**
	 * appWidgetIds is not used, since pushWidgetUpdate sends the views to all instances.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		
		RemoteViews updateViews = new RemoteViews(context.getPackageName(),
				R.layout.widget6_layout);
		Intent configIntent = new Intent(context, SplashScreen.class);
		PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, configIntent, 0);
		updateViews.setOnClickPendingIntent(R.id.widget_moon, configPendingIntent);
		// Both the moon image and the background layout open SplashScreen, so a tap on either
		// starts it.
		updateViews.setOnClickPendingIntent(R.id.widget_layout_withbg, configPendingIntent);
		// Create an instance of GregorianCalendar representing the current time.
	     Calendar c = Calendar.getInstance();
	     // Get the components of the time
	     int current_year = c.get(Calendar.YEAR);
	     int current_month = c.get(Calendar.MONTH) + 1;   // Note: zero based!
	     int current_day = c.get(Calendar.DAY_OF_MONTH);
	     
	     //Create Integer array referencing an instance of Integer for each phase image
	     Integer[] imgArray_graphics = new Integer[30];
		  // The index equals whole days since new moon; the cast result of moon_phase picks the
		  // entry.
		  imgArray_graphics[ 0]=R.drawable.phase_00;
		  imgArray_graphics[ 1]=R.drawable.phase_01;
		  imgArray_graphics[ 2]=R.drawable.phase_02;
		  imgArray_graphics[ 3]=R.drawable.phase_03;
		  imgArray_graphics[ 4]=R.drawable.phase_04;
		  imgArray_graphics[ 5]=R.drawable.phase_05; 
		  imgArray_graphics[ 6]=R.drawable.phase_06; 
		  imgArray_graphics[ 7]=R.drawable.phase_07;
		  imgArray_graphics[ 8]=R.drawable.phase_08;
		  imgArray_graphics[ 9]=R.drawable.phase_09; 
		  imgArray_graphics[10]=R.drawable.phase_10; 
		  imgArray_graphics[11]=R.drawable.phase_11; 
		  imgArray_graphics[12]=R.drawable.phase_12;
		  imgArray_graphics[13]=R.drawable.phase_13;
		  imgArray_graphics[14]=R.drawable.phase_14; 
		  imgArray_graphics[15]=R.drawable.phase_15; 
		  imgArray_graphics[16]=R.drawable.phase_16; 
		  imgArray_graphics[17]=R.drawable.phase_17;
		  imgArray_graphics[18]=R.drawable.phase_18;
		  imgArray_graphics[19]=R.drawable.phase_19; 
		  imgArray_graphics[20]=R.drawable.phase_20; 
		  imgArray_graphics[21]=R.drawable.phase_21; 
		  imgArray_graphics[22]=R.drawable.phase_22;
		  imgArray_graphics[23]=R.drawable.phase_23; 
		  imgArray_graphics[24]=R.drawable.phase_24; 
		  imgArray_graphics[25]=R.drawable.phase_25; 
		  imgArray_graphics[26]=R.drawable.phase_26; 
		  imgArray_graphics[27]=R.drawable.phase_27; 
		  imgArray_graphics[28]=R.drawable.phase_28; 
		  imgArray_graphics[29]=R.drawable.phase_29;
		  
		  // Has to run before the text below, which reads the location fields it sets.
		  loadSavedPrefs(context);
		     
		//get moon's phase from date
		     try {
				 MoonCalc = new SunMoonCalculator(current_year,  current_month,  current_day,
						 0, 0, 0, 0, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
		     // Truncation turns e.g. 14.8 days into index 14; the image and the percent both use
		     // this whole number, while the age text comes from MoonCalc.
		     int phaseImgNum = (int) moon_phase(current_year, current_month, current_day);
		//update text
		updateViews.setTextViewText(R.id.txt_wid_moonAge, String.format("%.1f", 
				MoonCalc.getMoonAge(current_year,  current_month,  current_day, 20, 0, 0, currentLongWid, currentLatWid)) +" days, "
				+ String.valueOf((int) getIllumPercentFromPhaseNum(phaseImgNum)) + "%"); 
		// Age, rise and set are all requested for 20:00:00 on today's date at the saved location.
		updateViews.setTextViewText(R.id.wid_moon_riseTime, MoonCalc.getMoonRise(current_year,  current_month,  current_day,
				20, 0, 0, currentLongWid, currentLatWid)); 
		updateViews.setTextViewText(R.id.wid_moon_setTime, MoonCalc.getMoonSet(current_year,  current_month,  current_day,
				20, 0, 0, currentLongWid, currentLatWid)); 
		//update the image
        updateViews.setImageViewResource(R.id.widget_moon, imgArray_graphics[phaseImgNum]);
        pushWidgetUpdate(context, updateViews);
      }
	// Days since the last new moon, in the range [0, 30)
	double moon_phase (int year, int month, int day){
		double j = julday(year, month, day);
		double RAD = 3.14159265/180; // degrees to radians
		// Years since 1900 at mid-month; at 12.37 lunations per year, 124.21 years gives k = 1536.
		double decimalYr = year - 1900 + (month - 0.5)/12.0;
		double k = Math.floor(12.37 * decimalYr);
		double T = k/1236.85;
		double T2 = T*T;
		// Starts the new-moon estimate; 28*k plus the whole part of f grows by about 29.53 days
		// per lunation.
		double f = 0.75933 + 1.53058868*k + (0.0001178-0.000000155*T)*T2;
		
		// Sun and Moon corrections
		f += (0.1734 - 0.000393*T) * Math.sin(RAD*(359.2242+29.105356*k))
				- 0.4068 * Math.sin(RAD*(306.0253+385.816918*k+0.01073*T2));
		// Whole days of f, rounding down for non-integer values, negative ones included.
		int I = f > 0 ? (int) Math.floor(f) : (int) Math.ceil(f-1);
		double jd = 2415020 + 28*k + I;
		// Adding PERIOD before % keeps the result non-negative when j is up to 30 days before jd,
		// since Java's % keeps the sign; -5 becomes 25.
		double res = (j - jd + PERIOD) % PERIOD;
		return res;
	}
	    
	    /**
	     * Julian day number for a month from 1 to 12; a negative year is moved up one because the
	     * count skips year zero.
	     */
	    int julday ( int year, int month, int day) {
	    // Computation of the Julian day
	        if (year < 0)
	        	year++;
	        
	        double jy = year;
	        double jm = month + 1;
	        // February and January become months 14 and 13 of the year before, putting the leap
	        // day last; e.g. February 2024 uses jy = 2023 and jm = 15.
	        if (month <= 2){
	            jy--;
	            jm += 12.0;
	        }
	            double jul = Math.floor(365.25 * jy) + Math.floor(30.6001 * jm) + day + 1720995;
	            // Packs the date as (year*12+month)*31+day so the test below can compare it with
	            // 15 October 1582 in the same form; later dates get the Gregorian correction.
	            double IGREG = (year*12+month)*31+day;
	    //test whether to change to Gregorian Calendar
	            if (IGREG >= (15 + 31 * (10 + 12 * 1582))) {
	                double ja = Math.floor(0.01 * jy);
	                // Gregorian century rule: minus one day per century, plus one day every four
	                // centuries.
	                jul += 2 - ja + Math.floor(0.25 * ja);
	            }
	            return (int) jul;
	    }
	        
	    /**
	     * Cosine mapping of days since new moon to percent lit, rounded to 0 places: pos 0 gives
	     * 0%, pos 15 gives 100%, and pos 7 gives 44.77, rounded to 45.0, which onUpdate then casts
	     * to 45.
	     */
	    public double getIllumPercentFromPhaseNum(double positionInSequence) {
	        _pos = positionInSequence;
	        moonIllumPercent = (15.0 * Math.cos(_pos * 2. * Math.PI / PERIOD) + 15.) ;
	        //formula:
	        //15*cos(_pos*2*pi/period)+15
	        
	        moonIllumPercent = round((100.0 - (moonIllumPercent/SCALE)*100.), 0);
	        	        	        
	        Log.d("MoonIllum", String.valueOf(moonIllumPercent));
	        return moonIllumPercent;
	    }
	    
	    /**
	     * HALF_UP rounding through BigDecimal; places below zero throw IllegalArgumentException.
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
	     * Coordinates are stored as a double's raw long bits, hence longBitsToDouble; missing keys
	     * give longitude -90 and latitude 40.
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
	     * Builds the broadcast whose action the intent receivers check before redrawing; request
	     * code 0 with FLAG_UPDATE_CURRENT makes every call return the same PendingIntent.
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

			// A ComponentName for the provider class addresses all placed instances at once; the
			// intent receiver also calls this method, passing the application context.
			ComponentName myWidget = new ComponentName(context, MyWidget6Provider.class);
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			manager.updateAppWidget(myWidget, updateViews);
		}
	    
	}
