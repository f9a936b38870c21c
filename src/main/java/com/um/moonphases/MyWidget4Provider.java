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

/**
 * Home-screen widget that shows the current day's moon image and illuminated percentage. Tapping
 * the moon opens SplashScreen.
 */
public class MyWidget4Provider extends AppWidgetProvider {
				double moonIllumPercent;
				static final double PERIOD=30.0; /* moon phase period in days*/
				static final double SCALE=30.0;/* relative scaling -> 360 deg.*/
				
				SharedPreferences app_preferences;
				boolean widget_LQ=false;
				double currentLongWid = 0.0;
				double currentLatWid  = 0.0;
				SunMoonCalculator MoonCalc = null;
				double _pos=0.0;
				
		    @Override
		    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		        
		    	  /* Takes in the App's Context, 
		         * the MyWidget4Provider's  and the My widget4 layout as a RemoteView
		         */
		    	RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget4_layout);
		    	Intent intent = new Intent(context,SplashScreen.class);
	            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
	            // Register an onClickListener
	            remoteViews.setOnClickPendingIntent(R.id.widget_moon, pendingIntent);
	          
		        /* Gets some info about the current date and time */
		        Calendar c = Calendar.getInstance();
		        int current_year = c.get(Calendar.YEAR);
		        // Calendar.MONTH is zero-based, while moon_phase and julday expect 1 to 12.
		        int current_month = c.get(Calendar.MONTH)+1;
		        int current_day = c.get(Calendar.DAY_OF_MONTH);
		       
		          /* Populate the images at their corresponding array position (Moon's phase 0 - 29 days). */
		          Integer[] imgArray = {R.drawable.moon_phase_00,
		       								R.drawable.moon_phase_01,
		       								R.drawable.moon_phase_02,
		       								R.drawable.moon_phase_03,
		       								R.drawable.moon_phase_04,
		       								R.drawable.moon_phase_05,
		       								R.drawable.moon_phase_06,
		       								R.drawable.moon_phase_07,
		       								R.drawable.moon_phase_08,
		       								R.drawable.moon_phase_09,
		       								R.drawable.moon_phase_10,
		       								R.drawable.moon_phase_11,
		       								R.drawable.moon_phase_12,
		       								R.drawable.moon_phase_13,
		       								R.drawable.moon_phase_14,
		       								R.drawable.moon_phase_15,
		       								R.drawable.moon_phase_16,
		       								R.drawable.moon_phase_17,
		       								R.drawable.moon_phase_18,
		       								R.drawable.moon_phase_19,
		       								R.drawable.moon_phase_20,
		       								R.drawable.moon_phase_21,
		       								R.drawable.moon_phase_22,
		       								R.drawable.moon_phase_23,
		       								R.drawable.moon_phase_24,
		       								R.drawable.moon_phase_25,
		       								R.drawable.moon_phase_26,
		       								R.drawable.moon_phase_27,
		       								R.drawable.moon_phase_28,
		       								R.drawable.moon_phase_29,
		  	    };
		   
		          Integer[] imgArray_LQ = {R.drawable.phase_sm_00,
							R.drawable.phase_sm_01,
							R.drawable.phase_sm_02,
							R.drawable.phase_sm_03,
							R.drawable.phase_sm_04,
							R.drawable.phase_sm_05,
							R.drawable.phase_sm_06,
							R.drawable.phase_sm_07,
							R.drawable.phase_sm_08,
							R.drawable.phase_sm_09,
							R.drawable.phase_sm_10,
							R.drawable.phase_sm_11,
							R.drawable.phase_sm_12,
							R.drawable.phase_sm_13,
							R.drawable.phase_sm_14,
							R.drawable.phase_sm_15,
							R.drawable.phase_sm_16,
							R.drawable.phase_sm_17,
							R.drawable.phase_sm_18,
							R.drawable.phase_sm_19,
							R.drawable.phase_sm_20,
							R.drawable.phase_sm_21,
							R.drawable.phase_sm_22,
							R.drawable.phase_sm_23,
							R.drawable.phase_sm_24,
							R.drawable.phase_sm_25,
							R.drawable.phase_sm_26,
							R.drawable.phase_sm_27,
							R.drawable.phase_sm_28,
							R.drawable.phase_sm_29,
		   };
		          
		          // This must run before the image is chosen, since it sets widget_LQ, which picks
		          // between the two image arrays.
		          loadSavedPrefs(context);
		          /* Creates a moon phase calculator passing in the current date. */         
		          try {
		              MoonCalc = new SunMoonCalculator(current_year, current_month, current_day, 0, 0, 0, 0.0, 0.0);
		          } catch (Exception e) {
		          			e.printStackTrace();
		          }

		          /* Get the current day's moon phase,
		           * used as the index of the image array above. */
		          int phaseImgNum = (int) moon_phase(current_year, current_month, current_day);
		        	
		          /* Displays the moon phase percentage at the top of moon image */
		          remoteViews.setTextViewText(R.id.txt_wid_moonAge, String.valueOf(getIllumPercentFromPhaseNum(phaseImgNum))+"%");

		          //  Displays the moon icon at the moon phase index in the array
		          if (widget_LQ) {
		        	  // phaseImgNum is the whole-day phase 0 to 29, so both arrays need exactly 30
		        	  // entries in phase order.
		        	  remoteViews.setImageViewResource(R.id.widget_moon, imgArray_LQ[phaseImgNum]);
		          } else {
		        	  remoteViews.setImageViewResource(R.id.widget_moon, imgArray[phaseImgNum]);
		          }
		      
		          // Tell the AppWidgetManager to perform an update on the current app widget
		          pushWidgetUpdate(context, remoteViews);
		    }
		   
		   
			double moon_phase (int year, int month, int day)
			{
			    double RAD=0.01745329250000000;
			   
			    /* lunations since 1900 */
			    double n = Math.floor(12.37*(year-1900+(1.0*month-0.5)/12.0));
			    // n counts lunations since 1900 at 12.37 per year, and t turns it into centuries
			    // at 1236.85 lunations per century.
			    double t = n/1236.85;
			    double t2 = t*t;
			    double as = 359.2242 + 29.105356*n;
			    double am = 306.0253 + 385.816918*n + 0.01073*t2;
			    double xtra = 0.75933 + 1.53058868*n + (0.0001178 - 1.55e-7*t)*t2;
			    xtra += (0.1734 - 0.000393*t)*Math.sin(RAD*as) - 0.4068*Math.sin(RAD*am);
			    // d is the whole-day part of xtra. For a negative non-integer xtra, ceil(xtra - 1)
			    // equals floor(xtra).
			    double d = xtra>0.0?Math.floor(xtra):Math.ceil(xtra-1.0);
				
				/* Calculate moon's phase at the current day, month, year passed in */
				double j1 = julday(year,month,day);
				// 28*n plus the 1.53058868*n inside d gives 29.53058868 days per lunation, counted
				// from Julian day 2415020.
				double jd = 2415020.0 + 28.0*n + d;
				// Java's % keeps the sign of the dividend. Adding PERIOD keeps the result in [0,
				// 30) only while j1 - jd is at least -30. The result is then used as an index into
				// the 30-entry image arrays.
				double phase_value=(j1-jd+PERIOD)%PERIOD;
 	            return(phase_value);
 		  }

			/**
			 * Returns the Julian day number at noon for a 1-based month. For 2000-01-01 it gives
			 * 2451545.
			 */
			int julday (int year, int month, int day)
			{
			    double jd;
			    /* adjust BC year */
			    if (year < 0) year++;

			    double jy = year;
			    double jm = month+1;
			    // January and February count as months 13 and 14 of the previous year, so the leap
			    // day falls at the end of the counted year.
			    if (month <= 2)
			    {
			        jy--;
			        jm += 12;
			    }
			    jd = Math.floor(365.25*jy) + Math.floor(30.6001*jm) + day + 1720995.0;
			    // 588829 equals (1582*12 + 10)*31 + 15, so dates from 15 October 1582 on get the
			    // Gregorian correction.
			    if (((year*12+month)*31+day) >= 588829)
			    {
			        /* test for start of Gregorian calendar */
			        double ja = Math.floor(0.01 * jy);
			        jd = jd + 2 - ja + Math.floor(0.25 * ja);
			    }
			    return ((int)jd);
			}	
			
			/** 
			 * Calculate moon illuminated percentage based on moon phase
			 * 
			 * @return moonIllumPercent
			 */

			public double getIllumPercentFromPhaseNum (double positionInSequence) {

			    _pos = positionInSequence;
			    // Phase 0 gives 0% and phase 15 gives 100%. Phase 7 gives 44.8%: cos 84° is about
			    // 0.1045, 15 + 1.57 = 16.57, and 100 - 16.57/30*100 = 44.77.
			    moonIllumPercent = 15+ (15*(Math.cos((2*Math.PI*_pos)/SCALE)));
			    moonIllumPercent = round(100-(moonIllumPercent/PERIOD)*100, 1);
			    Log.d("MoonIllum",  String.valueOf(moonIllumPercent));
			    return moonIllumPercent;
			}
			
			/**
			 * new BigDecimal(double) takes the exact binary value, so HALF_UP applies to that
			 * value rather than to the decimal text. Negative places throws, and NaN or infinity
			 * makes the constructor throw NumberFormatException.
			 */
			public static double round(double value, int places) {
			    if (places < 0) {
			    	throw new IllegalArgumentException();
			    }

			    BigDecimal bd = new BigDecimal(value);
			    bd = bd.setScale(places, RoundingMode.HALF_UP);
			    return bd.doubleValue();
			}
			
		    public void loadSavedPrefs(Context context) {
		    	app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
		        widget_LQ = app_preferences.getBoolean("widget_LQ", false);
		        // Coordinates are stored as the long bits of a double because SharedPreferences
		        // has no double type. The writer must use putLong with doubleToLongBits, and
		        // absent keys yield -90.0 and 40.0.
		        currentLongWid = Double.longBitsToDouble(app_preferences.getLong("currentLong", Double.doubleToLongBits(-90.0)));
                currentLatWid = Double.longBitsToDouble(app_preferences.getLong("currentLat", Double.doubleToLongBits(40.0)));
		    }
		    
		    /**
		     * The action string must match the one MyWidget4IntentReceiver checks.
		     * FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent and replaces its
		     * extras.
		     */
		    public static PendingIntent buildButtonPendingIntent(Context context) {
		       	   
		       	    Intent intent = new Intent();
		             // Initiate the broadcast receiver to perform the widget update
		             intent.setAction(WidgetUtils.WIDGET_UPDATE_ACTION);
		             return PendingIntent.getBroadcast(context, 0, intent,
		                       PendingIntent.FLAG_UPDATE_CURRENT);
		    }
		    	    
		    /**
		     * Update all active widget instances by pushing changes
		     * @param context
		     * @param remoteViews
		     */
		    public static void pushWidgetUpdate(Context context, RemoteViews remoteViews) {
		    	// Updates every instance of this provider at once, so the ids passed to onUpdate
		    	// are not consulted.
		    	ComponentName myWidget = new ComponentName(context,
		    			MyWidget4Provider.class);
		    	AppWidgetManager manager = AppWidgetManager.getInstance(context);
		    	manager.updateAppWidget(myWidget, remoteViews);
		    }
		    
	}
