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

/**
 * Refreshes the widget5 layout's moon image and percentage when the update broadcast arrives.
 */
public class MyWidget5IntentReceiver extends BroadcastReceiver {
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
	    public void onReceive(Context context, Intent intent) {
     		
	         /* Listens for when the user presses the button to update the widget */
	    	if (intent.getAction().equals(WidgetUtils.WIDGET_UPDATE_ACTION)) {  		
	    		// Only the UPDATE_WIDGET action built by
	    		// MyWidget5Provider.buildButtonPendingIntent triggers a refresh. Any other action
	    		// is ignored.
	    		updateWidgetPictureAndButtonListener(context);
	        } 
	    }
	    
/**
 * Updates the widget's text and moon image when the user presses the button
 * 
 * @param context
 */   
		private void updateWidgetPictureAndButtonListener(Context context) {
		    		
	    	/* Get the My Widget 5 layout
	         * and set the moon percentage and image on it
		     */
	    	RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget5_layout);
	    	// New views replace the old ones whole, so the tap that opens SplashScreen is set again.
	    	PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, SplashScreen.class), 0);
	    	remoteViews.setOnClickPendingIntent(R.id.widget_moon, configPendingIntent);
		    
	        /* Gets some info about the current date and time */
	        Calendar c = Calendar.getInstance();
	        int current_year = c.get(Calendar.YEAR);
	        // Zero-based Calendar month shifted to 1 to 12 for julday and moon_phase.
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
	    	// Loads widget_LQ before the image is chosen below.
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
	        	  // phaseImgNum is 0 to 29, one entry per whole day of phase in each array.
	        	  remoteViews.setImageViewResource(R.id.widget_moon, imgArray_LQ[phaseImgNum]);
	        } else {
	      	  remoteViews.setImageViewResource(R.id.widget_moon, imgArray[phaseImgNum]);
	        }
		    	/* Push widget update with the newly set text and image
		    	 */
		    	MyWidget5Provider.pushWidgetUpdate(context.getApplicationContext(), remoteViews);
	   }

		/**
		 * Same phase calculation as MyWidget4Provider.moon_phase. A change here must also be made
		 * there, or the two widgets will show different phases.
		 */
		double moon_phase (int year, int month, int day)
	{
	    double RAD=0.01745329250000000;
	   
	    /* lunations since 1900 */
	    double n = Math.floor(12.37*(year-1900+(1.0*month-0.5)/12.0));
	    double t = n/1236.85;
	    double t2 = t*t;
	    double as = 359.2242 + 29.105356*n;
	    double am = 306.0253 + 385.816918*n + 0.01073*t2;
	    double xtra = 0.75933 + 1.53058868*n + (0.0001178 - 1.55e-7*t)*t2;
	    xtra += (0.1734 - 0.000393*t)*Math.sin(RAD*as) - 0.4068*Math.sin(RAD*am);
	    // For a negative non-integer xtra, ceil(xtra - 1) equals floor(xtra), so d is the
	    // whole-day part.
	    double d = xtra>0.0?Math.floor(xtra):Math.ceil(xtra-1.0);
		
		/* Calculate moon's phase at the current day, month, year passed in */
		double j1 = julday(year,month,day);
		// 28*n plus the 1.53058868*n carried in d makes 29.53058868 days per lunation.
		double jd = 2415020.0 + 28.0*n + d;
		// The +PERIOD keeps Java's sign-following % in [0, 30) only while j1 - jd is at least -30,
		// since the result indexes the 30-entry arrays.
		double phase_value=(j1-jd+PERIOD)%PERIOD;
	        return(phase_value);
	  }

	/**
	 * Julian day number at noon for a 1-based month, for example 2451545 for 2000-01-01.
	 */
	int julday (int year, int month, int day)
	{
	    double jd;
	    /* adjust BC year */
	    if (year < 0) year++;

	    double jy = year;
	    double jm = month+1;
	    // January and February are treated as months 13 and 14 of the prior year.
	    if (month <= 2)
	    {
	        jy--;
	        jm += 12;
	    }
	    jd = Math.floor(365.25*jy) + Math.floor(30.6001*jm) + day + 1720995.0;
	    // Same threshold as in MyWidget4Provider: (1582*12 + 10)*31 + 15 = 588829, the Gregorian
	    // start date.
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
	    // Phase 0 maps to 0%, 15 to 100% and 7 to 44.8%.
	    moonIllumPercent = 15+ (15*(Math.cos((2*Math.PI*_pos)/SCALE)));
	    moonIllumPercent = round(100-(moonIllumPercent/PERIOD)*100, 1);
	    Log.d("MoonIllum",  String.valueOf(moonIllumPercent));
	    return moonIllumPercent;
	}
	
	public static double round(double value, int places) {
	    if (places < 0) {
	    	throw new IllegalArgumentException();
	    }

	    // Rounds the exact binary value of the double. Negative places has already thrown above.
	    BigDecimal bd = new BigDecimal(value);
	    bd = bd.setScale(places, RoundingMode.HALF_UP);
	    return bd.doubleValue();
	}
	    
	    public void loadSavedPrefs(Context context) {
		    	app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
		        widget_LQ = app_preferences.getBoolean("widget_LQ", false);
		        // Reads coordinates stored as the long bits of a double. The defaults are -90.0
		        // longitude and 40.0 latitude.
		        currentLongWid = Double.longBitsToDouble(app_preferences.getLong("currentLong", Double.doubleToLongBits(-90.0)));
	            currentLatWid = Double.longBitsToDouble(app_preferences.getLong("currentLat", Double.doubleToLongBits(40.0)));
		    }


}
