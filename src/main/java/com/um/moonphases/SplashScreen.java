package com.um.moonphases;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SplashScreen extends Activity{
	
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		
	    //start the main activity and close the splash screen...
		Intent intent = new Intent(this, LunarCalendarAct.class);
	    startActivity(intent);
	    finish();
		
		
    } //onCreate

}
