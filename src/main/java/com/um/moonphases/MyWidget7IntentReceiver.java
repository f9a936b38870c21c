package com.um.moonphases;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.util.Calendar;

/**
 * Handles the UPDATE_WIDGET broadcast by recomputing today's phase image for the widget7 layout.
 */
public class MyWidget7IntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the action built by buildButtonPendingIntent triggers an update.
        if (intent.getAction().equals(WidgetUtils.WIDGET_UPDATE_ACTION)) {

            updateWidgetPictureAndButtonListener(context);
        }
    }

    private void updateWidgetPictureAndButtonListener(Context context) {

	     RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
	        R.layout.widget7_layout);
	     // New views replace the old ones whole, so the tap that opens SplashScreen is set again.
	     PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, SplashScreen.class), 0);
	     remoteViews.setOnClickPendingIntent(R.id.widget_moon, configPendingIntent);

	     // Get the components of the time
	     Calendar c = Calendar.getInstance();
	     int current_year = c.get(Calendar.YEAR);
	     // The +1 converts to months 1..12, which julday's month <= 2 test and the decimal year
	     // rely on.
	     int current_month = c.get(Calendar.MONTH) + 1;   // Note: zero based!
	     int current_day = c.get(Calendar.DAY_OF_MONTH);
	     
	     
	     //Create array referencing an instance of Integer for each phase image
	     Integer[] imgArray = new Integer[] {
		  R.drawable.phase_00,
		  R.drawable.phase_01,
		  R.drawable.phase_02,
		  R.drawable.phase_03,
		  R.drawable.phase_04,
		  R.drawable.phase_05, 
		  R.drawable.phase_06, 
		  R.drawable.phase_07,
		  R.drawable.phase_08,
		  R.drawable.phase_09, 
		  R.drawable.phase_10, 
		  R.drawable.phase_11, 
		  R.drawable.phase_12,
		  R.drawable.phase_13,
		  R.drawable.phase_14, 
		  R.drawable.phase_15, 
		  R.drawable.phase_16, 
		  R.drawable.phase_17,
		  R.drawable.phase_18,
		  R.drawable.phase_19, 
		  R.drawable.phase_20, 
		  R.drawable.phase_21, 
		  R.drawable.phase_22,
		  R.drawable.phase_23, 
		  R.drawable.phase_24, 
		  R.drawable.phase_25, 
		  R.drawable.phase_26, 
		  R.drawable.phase_27, 
		  R.drawable.phase_28, 
		  R.drawable.phase_29
	     };
	     	    
		//get moon's phase from date
		int phaseImgNum = (int) moon_phase(current_year, current_month, current_day);
		
		//update the image view with phase number
        remoteViews.setImageViewResource(R.id.widget_moon, imgArray[phaseImgNum]);
			   //update all instances of widget7
			   MyWidget7Provider.pushWidgetUpdate(context.getApplicationContext(), remoteViews);
			   
						 }
	
	// Days since the last new moon, in the range [0, 30)
	double moon_phase (int year, int month, int day) {
		double j = julday(year, month, day);
		double RAD = 3.14159265/180; // degrees to radians
		double decimalYr = year - 1900 + (month - 0.5)/12.0;
		// Lunations since 1900 at about 12.37 per year.
		double k = Math.floor(12.37 * decimalYr);
		double T = k/1236.85;
		double T2 = T*T;
		double f = 0.75933 + 1.53058868*k + (0.0001178-0.000000155*T)*T2;
		
		// Sun and Moon corrections
		f += (0.1734 - 0.000393*T) * Math.sin(RAD*(359.2242+29.105356*k))
				- 0.4068 * Math.sin(RAD*(306.0253+385.816918*k+0.01073*T2));
		int I = f > 0 ? (int) Math.floor(f) : (int) Math.ceil(f-1);
		// 28*k plus the 1.53058868*k folded into f is 29.53058868 days per lunation.
		double jd = 2415020 + 28*k + I;
		// The +30 keeps the remainder non-negative for j up to 30 days before jd. The result,
		// truncated, indexes the 30-entry image array.
		double res = (j - jd + 30) % 30;
		return res;
	}
    
    int julday ( int year, int month, int day) {
    // Computation of the Julian day
        if (year < 0)
        	year++;
        
        double jy = year;
        double jm = month + 1;
        // January and February count as months 13 and 14 of the year before.
        if (month <= 2){
            jy--;
            jm += 12.0;
        }
            double jul = Math.floor(365.25 * jy) + Math.floor(30.6001 * jm) + day + 1720995;
            double IGREG = (year*12+month)*31+day;
    //test whether to change to Gregorian Calendar
            if (IGREG >= (15 + 31 * (10 + 12 * 1582))) {
                double ja = Math.floor(0.01 * jy);
                jul += 2 - ja + Math.floor(0.25 * ja);
            }
            return (int) jul;
    }
}
