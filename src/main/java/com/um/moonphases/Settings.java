package com.um.moonphases;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.apptracker.android.track.AppTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;
import com.startapp.android.publish.banner.BannerListener;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Random;

public class Settings extends Activity implements GoogleApiClient.OnConnectionFailedListener{

	private static final String LOCATION_CODE = "inapp";
	private static final String LOCATION_CODE_VIDEO = "video";
	
	TextView txt_Button_calendarGraphics;
	TextView txt_Button_WidgetQuality;
	SharedPreferences app_preferences;
	ImageView button_start_quiz;
	ImageView houseAd;
	WebView houseAdWebView;

	int difficulty_level_to_load;
	MediaPlayer mp_sound;
	
	//Change this to your company's website URL
	String houseAdDirectTo = "https://play.google.com/store/apps/developer?id=Example+Apps";
	String Custom_Ad_HTML_URL = "http://ads.example/apps/house/ad_js.html";	//Change this to the location of your ad_js.html file on your server.
	int whichAdNetwork = 0;
	boolean ignoreAdNetwork_1 = false;
	boolean ignoreAdNetwork_2 = false;
	boolean ignoreAdNetwork_3 = false;
	
	WebView leadboltBannerWebView;

	boolean custom_ad_loaded = false;
	boolean startapp_has_ad_loaded = false;

	private Handler mHandler = new Handler();
	private Handler mHandler2 = new Handler();
	
	int incNum = 0;
	boolean sound_status = true;
	
 	double currentLong = -90;
 	double currentLat = 40;
 	TextView txt_currentLocation;
	private GoogleApiClient mGoogleApiClient;
	
	TextView txtButton_ShowPercentages;
	int PLACE_PICKER_REQUEST = 1;
	
 	boolean widget_LQ = false;
 	boolean useClipart = false;
 	boolean showPercentages = true;
 	
 	public void loadSavedPrefs()
	{
		app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
        currentLong = Double.longBitsToDouble(app_preferences.getLong("currentLong", Double.doubleToLongBits(-90.0)));
        currentLat = Double.longBitsToDouble(app_preferences.getLong("currentLat", Double.doubleToLongBits(40.0)));
        txt_currentLocation.setText("Current Location: " + String.valueOf(currentLong) + ", " + String.valueOf(currentLat));
        widget_LQ = app_preferences.getBoolean("widget_LQ", false);
        useClipart = app_preferences.getBoolean("useClipart", false);
        
        if (useClipart){
        	txt_Button_calendarGraphics.setText("Calendar Graphics: Clipart");
        } else if (!useClipart){
        	txt_Button_calendarGraphics.setText("Calendar Graphics: Images");
        }
        
        if (widget_LQ){
        	txt_Button_WidgetQuality.setText("Widget Quality: Low");
        } else if (!widget_LQ){
        	txt_Button_WidgetQuality.setText("Widget Quality: High");
        }
        
        showPercentages = app_preferences.getBoolean("showPercentages", true);
        if (showPercentages){
        	txtButton_ShowPercentages.setText("Percent Illuminated : Show");
        } else if (!showPercentages){
        	txtButton_ShowPercentages.setText("Percent Illuminated : Hide");
        }
          
    }
    
	public void savePrefs(){
		
		app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = app_preferences.edit();
        editor.putLong("currentLong", Double.doubleToLongBits(currentLong));
        editor.putLong("currentLat", Double.doubleToLongBits(currentLat));
        editor.putBoolean("widget_LQ", widget_LQ);
        editor.putBoolean("useClipart", useClipart);
        editor.putBoolean("showPercentages", showPercentages);
        
		editor.commit();
	}
	
	public void saveResultsAndGoBack(){
    	savePrefs();
		Intent intent = new Intent(this, LunarCalendarAct.class);   
        startActivity(intent);
        finish();
    }

	@Override
    public void onResume(){
        super.onResume();        
        loadSavedPrefs();
    }
    
    @Override
    public void onStop(){
    	super.onStop();
    	savePrefs();
    }
    
    @Override
    public void onPause(){
    	super.onPause();
    }
    
    @Override
    public void onDestroy(){
    	super.onDestroy();
    	mHandler.removeCallbacks(mUpdateTimeTask);
    	mHandler2.removeCallbacks(mUpdateTimeTask2);
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.settings);        
        setVolumeControlStream(AudioManager.STREAM_MUSIC); 
        
        txt_currentLocation = (TextView) findViewById(R.id.txt_currentLocation);
        txt_Button_WidgetQuality = (TextView) findViewById(R.id.TextView04);
        txt_Button_calendarGraphics = (TextView) findViewById(R.id.TextView02);
        txtButton_ShowPercentages = (TextView) findViewById(R.id.TextView03);
        
        ////////////AdNetworks///////////////
        houseAd = (ImageView) findViewById(R.id.house_ad_iv);
        
        chooseAdNetworkAndShowAd();
		///////////////////END////////////////
        
        loadSavedPrefs();
        
    }
	
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PLACE_PICKER_REQUEST){
            if (resultCode == Activity.RESULT_OK) {
                Place place = PlacePicker.getPlace(data, this);
                String toastMsg = String.format("Set Location: %s", place.getName());
                Toast.makeText(this, toastMsg, Toast.LENGTH_LONG).show();
                
                //Decimal format for converting from degrees to DD later.
                String placeName = (String) place.getName();
                Log.d("Selected Coordinates", placeName);
                DecimalFormat f = new DecimalFormat("##.000000", DecimalFormatSymbols.getInstance(Locale.US));
                
                //split the string using certain following characters to separate it into an array.
        		String separated[] = placeName.split("°|'|\"| ");  //FOR ° ' " symbols.
        		//better to use EWNS only to determine the sign of the value to keep.
        		
        		//fewer than 8 parts: use the place's LatLng, else expect DD hh mm ss EWNS
        		if( 8 > separated.length ){  //use DD.xxx format                
                    
        			//store the latlng to a String to split it
                    placeName = String.valueOf(place.getLatLng());
                    
        			String separated2[] = placeName.split(",| |\\(|\\)");
        			
        			//set the final coordinates
        			currentLat = Double.valueOf( f.format( Double.valueOf(separated2[2]) ) );        			
        			currentLong = Double.valueOf( f.format( Double.valueOf(separated2[3]) ) );
        		
        		//this time for DD hh mm ss EWNS format
        		} else if ( 8 <= separated.length ){ //This expects coordinates to be in DD hh mm ss EWNS format.
        			
        			//first, check to see which direction was used for longitude.  
        			if ( separated[7].trim().equalsIgnoreCase("E") ){
        			}
        			if ( separated[7].trim().equalsIgnoreCase("W") ){ 
        			}
        			
        			if  (    (separated[7].trim().equalsIgnoreCase("W"))
        				   | (separated[7].trim().equalsIgnoreCase("E"))   )  //shouldn't be using N or S for longitude...
                	{
        				double fractional1 = ( (Integer.parseInt(separated[1]) * 60 
        								+  Double.parseDouble(separated[2]))/3600 );
        				double finalCoordLat1 = Integer.parseInt(separated[0]) + fractional1;
        				if ( separated[3].trim().equalsIgnoreCase("S") ){  //if South
        					finalCoordLat1 = finalCoordLat1 * -1;
        				}
        				String finalCoordLat = f.format(finalCoordLat1);
        				
        				double finalCoordLong1 = Integer.parseInt(separated[4])
        						+ ( (
        								Integer.parseInt(separated[5]) * 60
        								+ Double.parseDouble(separated[6])
        								) / 3600 )
        							;
        				
        				//check to determine if it should be a negative value.
        				String EastOrWest = separated[7];
        				if ( EastOrWest.trim().equalsIgnoreCase("W") ){  //if West
        					finalCoordLong1 = finalCoordLong1 * -1;
        				}else if ( EastOrWest.trim().equalsIgnoreCase("E") ){  //if East
        				}
        			
        				String finalCoordLong = f.format(finalCoordLong1);
        				
        				currentLong = Double.parseDouble(finalCoordLong);        				
        				currentLat = Double.parseDouble(finalCoordLat);
                    }

        		}
        		
        		//Update the textview that shows the current set location.
        	    txt_currentLocation.setText("Current Location: " + String.valueOf(currentLong) + ", " + String.valueOf(currentLat));
                
                savePrefs();
                
            } else if (resultCode == Activity.RESULT_CANCELED) {
                //User has canceled the dialog
            	Toast.makeText(this, "Location not changed", Toast.LENGTH_LONG).show();
            }
        }
    }
    
    public void ChangeWidgetQuality(View v){
    	if (widget_LQ){
    		txt_Button_WidgetQuality.setText("Widget Quality: High");
    		widget_LQ = false;
    	} else if (!widget_LQ){
    		widget_LQ = true;
    		txt_Button_WidgetQuality.setText("Widget Quality: Low");
    	}
    	savePrefs();
    }
    
    
    public void ChangeCalendarGraphics(View v){
    	if (useClipart){
    		txt_Button_calendarGraphics.setText("Calendar Graphics: Images");
    		useClipart = false;
    	} else if (!useClipart){
    		useClipart = true;
    		txt_Button_calendarGraphics.setText("Calendar Graphics: Clipart");
    	}
    	savePrefs();
    }
    
    public void clickedChooseLocation(View v){
    	try {
            PlacePicker.IntentBuilder intentBuilder =
                new PlacePicker.IntentBuilder();
            Intent intent = intentBuilder.build(getApplicationContext());
            startActivityForResult(intent, PLACE_PICKER_REQUEST);
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
            Toast.makeText(this, "Please update Google Play services", Toast.LENGTH_LONG).show();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
            Toast.makeText(this, "Google Play services is not available", Toast.LENGTH_LONG).show();
        }
    }
    
	public void show_hide_illum_percent(View v) {
		if (showPercentages){
    		txtButton_ShowPercentages.setText("Percent Illuminated: Hide");
    		showPercentages = false;
    	} else if (!showPercentages){
    		showPercentages = true;
    		txtButton_ShowPercentages.setText("Percent Illuminated: Show");
    	}
    	savePrefs();
	}
    public void openURL(View v) { 
    	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Apps"));
        startActivity(browserIntent);
    }
    
    public void clickedBackArrow(View v) { 
    	saveResultsAndGoBack();
    }    
    
    public void play_sound_back() {
		
	}
    
    public void playSample() {
		
	}

	@Override
    public void onBackPressed()
    {
		saveResultsAndGoBack();
		return;
    }
	
	//Change the behavior of the hardware back button
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			saveResultsAndGoBack();
			break;
		default:
			//not handling it? call super
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
    
	public void clickedHouseAd(View v) { 
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(houseAdDirectTo));
		startActivity(browserIntent);
	}
	
	// Choose random option that hasn't been turned off
	public void chooseAdNetworkAndShowAd(){
		Random r = new Random();
		int randomNum;
		
		randomNum = r.nextInt(2 - 0 + 1) + 1;
				
		if (ignoreAdNetwork_1){
			while(randomNum == 1){
				randomNum = r.nextInt(2 - 0 + 1) + 1;
			} //while 1 was chosen, keep trying
		}
		
		if (ignoreAdNetwork_2){
			while(randomNum == 2 || (ignoreAdNetwork_1 && randomNum == 1)){
				randomNum = r.nextInt(2 - 0 + 1) + 1;
				} //while 2, or an ignored 1, was chosen, keep trying
			}
		
		if (ignoreAdNetwork_3 && !(ignoreAdNetwork_1 && ignoreAdNetwork_2)){
			while(randomNum == 3 || (ignoreAdNetwork_1 && randomNum == 1) || (ignoreAdNetwork_2 && randomNum == 2)){
				randomNum = r.nextInt(2 - 0 + 1) + 1;
			} //while 3, or an ignored 1 or 2, was chosen, keep trying
		} 
			
		if (  (ignoreAdNetwork_1)  &&  (ignoreAdNetwork_2)  &&  (ignoreAdNetwork_3)  ){
			ignoreAdNetwork_1 = false;
			ignoreAdNetwork_2 = false;
			ignoreAdNetwork_3 = false;
			randomNum = 0;
		}
		 
		//Set the current ad network
		whichAdNetwork = randomNum;
		
		if (whichAdNetwork == 1){  //adMob
			Log.i("AdNetworks", "Show Admob Ad"); 
			Banner startAppBanner = (Banner)findViewById(R.id.startAppBanner); //find the StartApp banner, hopefully this isn't null!
			startAppBanner.hideBanner();
			if (leadboltBannerWebView != null) {//find the webview in this activity, hopefully this isn't null!
				((RelativeLayout)findViewById(R.id.v1)).removeView(leadboltBannerWebView);
				leadboltBannerWebView.removeAllViews();
				leadboltBannerWebView.destroy();
			}
			if (houseAdWebView != null){
				((RelativeLayout)findViewById(R.id.v1)).removeView(houseAdWebView);
				houseAdWebView.removeAllViews();
				houseAdWebView.destroy();
			}
			AdView adView = (AdView)this.findViewById(R.id.adView);  
			adView.setVisibility(View.VISIBLE);
			AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("A4C2375B9224F20D00D8E2CB4AA5BE49").build();
			adView.loadAd(adRequest);	
			adView.setAdListener(new AdListener()
	        {
				 @Override
				 	public void onAdLoaded() {
				     Log.i("AdNetworks", "Admob Success!");
				     houseAd.setVisibility(View.GONE);
				     custom_ad_loaded = false;
				 }

				 @Override
				 public void onAdFailedToLoad(int errorCode) {
				     Log.i("AdNetworks", "Admob Failed: " + errorCode);
				     ignoreAdNetwork_1 = true;
				     chooseAdNetworkAndShowAd();
				 }
	        });
		} else if (whichAdNetwork == 2){ //LeadBolt
			Log.i("AdNetworks", "Show Leadbolt Banner"); 

			Banner startAppBanner = (Banner)findViewById(R.id.startAppBanner); //find the StartApp banner, hopefully this isn't null!
			startAppBanner.hideBanner();
			AdView adView = (AdView)this.findViewById(R.id.adView);  //find the adMob banner, hopefully this isn't null!
			adView.pause();
			adView.setVisibility(View.GONE);
			
			if (houseAdWebView != null){
				((RelativeLayout)findViewById(R.id.v1)).removeView(houseAdWebView);
				houseAdWebView.removeAllViews();
				houseAdWebView.destroy();
			}
			
			String APP_API_KEY = getResources().getString(R.string.leadbolt_app_api_key);
			String APP_HTML_CODE_KEY = getResources().getString(R.string.leadbolt_app_html_code_key);
			
			AppTracker.startSession( getApplicationContext(), APP_API_KEY);
		
			//create a webview at the bottom of the layout and load the Leadbolt JS into it,
			//then check whether an ad was loaded.
			
			 RelativeLayout mainLayout = (RelativeLayout)findViewById(R.id.v1); //get main layout
			 leadboltBannerWebView = new WebView(this);
			 RelativeLayout.LayoutParams leadboltWebviewParameters = new RelativeLayout.LayoutParams(
					 LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			 leadboltWebviewParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
			 leadboltWebviewParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			 mainLayout.addView(leadboltBannerWebView, leadboltWebviewParameters);
			 
			//Tell the webview to load it 
			 leadboltBannerWebView.getSettings().setJavaScriptEnabled(true);
			 leadboltBannerWebView.setBackgroundColor(0x00000000);
			 String html= "<html><body style='margin:auto auto;text-align:center;padding:0;width:100%'>" +
			 		"<script type='text/javascript' " +
			 "src='http://ad.leadboltads.net/show_app_ad.js?section_id=" + APP_HTML_CODE_KEY + "'>" +
			 "</script>" +
			 "</body></html>";
			 leadboltBannerWebView.loadData(html, "text/html", "utf-8");
			 
			 //Check to see if it worked...
			 leadboltBannerWebView.setWebChromeClient(new WebChromeClient(){
				    @Override
				    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				        Log.d("LeadboltWebViewCheck", message);
				        if (Integer.parseInt(message) >= 2){
				        	Log.i("AdNetworks", "Leadbolt Success!");
       				    	houseAd.setVisibility(View.GONE);
       				    	custom_ad_loaded = false;
				        } else if (Integer.parseInt(message) <= 1){
				        	Log.i("AdNetworks", "Leadbolt Failed...");
				        	ignoreAdNetwork_2 = true;
       				    	chooseAdNetworkAndShowAd();
				        }
				        result.confirm();
				        return true;
				    }
				    @Override
				    public void onProgressChanged(WebView view, int newProgress) {
				        //Make sure that webpage has loaded properly before we try get count of nodes
				        if (newProgress == 100) {
				            //This means we have loaded the page
				            //Now so we can execute some JavaScript direct on the page
				            view.loadUrl("javascript: var count = document.body.childNodes.length;");
				            view.loadUrl("javascript:alert(count)");
				        }
				    }
				});    
			 
		} else if (whichAdNetwork == 3){ //StartApp
			Log.i("AdNetworks", "Show StartApp Banner"); 
			
			AdView adView = (AdView)this.findViewById(R.id.adView);  //find the adMob banner, hopefully this isn't null!
			adView.pause();
			adView.setVisibility(View.GONE);
			if (leadboltBannerWebView != null) {//find the webview in this activity, hopefully this isn't null!
				((RelativeLayout)findViewById(R.id.v1)).removeView(leadboltBannerWebView);
				leadboltBannerWebView.removeAllViews();
				leadboltBannerWebView.destroy();
			}
			
			if (houseAdWebView != null){
				((RelativeLayout)findViewById(R.id.v1)).removeView(houseAdWebView);
				houseAdWebView.removeAllViews();
				houseAdWebView.destroy();
			}
			
			startapp_has_ad_loaded = false;
			
			StartAppSDK.init(this, getResources().getString(R.string.startapp_appid), true);
			
			// find banner in the layout
			Banner startAppBanner = (Banner)findViewById(R.id.startAppBanner);
			startAppBanner.showBanner();
			// set a delay here to check to see if an ad loaded...
			mHandler2.postDelayed(mUpdateTimeTask2, 8000);
			
				startAppBanner.setBannerListener(new BannerListener() {
				@Override
				public void onReceiveAd(View banner) {   //notification that an ad has been successfully received  
					Log.i("AdNetworks", "Startapp Success!");
					houseAd.setVisibility(View.GONE);
				    custom_ad_loaded = false;
				    startapp_has_ad_loaded = true;
				}
				@Override
				public void onFailedToReceiveAd(View banner) { //notification that ad has failed to be received	
					Log.i("AdNetworks", "Startapp Failed...");
					mHandler2.removeCallbacks(mUpdateTimeTask2);
					ignoreAdNetwork_3 = true;
				    chooseAdNetworkAndShowAd();
				}
		
				@Override
				public void onClick(View banner) { //notification that an ad has been successfully clicked 
					
				} 
			});
			
		} else if (whichAdNetwork == 0){
			// House Ad. 
			//check to see that the file is available on the server.
			Log.i("AdNetworks", "Show House Banner");
					
			// Remove the rest of the ads 
			Banner startAppBanner = (Banner)findViewById(R.id.startAppBanner); //find the StartApp banner, hopefully this isn't null!
			if (startAppBanner != null){
				 startAppBanner.hideBanner();
			}
			AdView adView = (AdView)this.findViewById(R.id.adView);  //find the adMob banner, hopefully this isn't null!
			if (adView != null){
				 adView.pause();
			}
			adView.setVisibility(View.GONE);
			if (leadboltBannerWebView != null) {//find the webview in this activity, hopefully this isn't null!
				((RelativeLayout)findViewById(R.id.v1)).removeView(leadboltBannerWebView);
				leadboltBannerWebView.removeAllViews();
				leadboltBannerWebView.destroy();
			}
			
			new checkServerAdExists().execute("");
			
			//After a delay, choose an ad network again.
			mHandler.postDelayed(mUpdateTimeTask, 25000);  
			
		}  
	}
	
	 private Runnable mUpdateTimeTask = new Runnable() {
		 public void run() {
			 chooseAdNetworkAndShowAd();
		 } // run
	 }; //mUpdateTimeTask
	 
	 
	 private Runnable mUpdateTimeTask2 = new Runnable() {
		 public void run() {
			 if (startapp_has_ad_loaded == false){
				 Banner startAppBanner = (Banner)findViewById(R.id.startAppBanner);
				 startAppBanner.hideBanner();
				 Log.i("AdNetworks", "Startapp Timeout...");
				 ignoreAdNetwork_3 = true;
				 chooseAdNetworkAndShowAd();
			 }
		 } // run
	 }; 

	//This class checks the availability of the house ad on the server.
	class checkServerAdExists extends AsyncTask<String, Void, String> {
		
        @Override
        protected void onPreExecute() {
        }
        
        //Check in the background whether the house ad file exists on the server
        @Override
        protected String doInBackground(String... params) {
        	String fileExists = "";
            int resCode = -1;
			try {
				 HttpURLConnection.setFollowRedirects(false);
				 HttpURLConnection con =  (HttpURLConnection) new URL(Custom_Ad_HTML_URL).openConnection();
				 con.setRequestMethod("HEAD");
				 con.setRequestProperty("Accept-Encoding","");
				
				 // Send then check the response code
				 resCode = con.getResponseCode();
				 if (resCode == HttpURLConnection.HTTP_OK) {
                    Log.i("AdNetworks", "Server House Ad Ready!");
                    //File exists
                    fileExists = "fileExists";
				 } else {
					Log.i("AdNetworks", "Server House Ad Failed!");
					//File does not exist
					fileExists = "fileNotFound";
				 }
            
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("AdNetworks", "Server House Ad Failed:" +e);
				fileExists = "fileNotFound";
			}
			return fileExists;
        }
        
        @Override
        protected void onPostExecute(String result) {
        	if (result == "fileExists") {  //File exists, can go ahead.
        	   			   
        	   if (!custom_ad_loaded){
        		   Log.i("AdNetworks", "Server House Ad Not Loaded...Loading Now...");
        		   
        		   RelativeLayout mainLayout = (RelativeLayout)findViewById(R.id.v1); //get main layout
	    		   houseAdWebView = new WebView(Settings.this);
	    		   RelativeLayout.LayoutParams houseAdWebViewParameters = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    		   houseAdWebViewParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    		   houseAdWebViewParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    		   mainLayout.addView(houseAdWebView, houseAdWebViewParameters);
	    		   
	    		   houseAdWebView.getSettings().setJavaScriptEnabled(true);
	    		   houseAdWebView.setBackgroundColor(0x00000000);
	   		       houseAdWebView.loadUrl(Custom_Ad_HTML_URL);
	    		    
	   		       custom_ad_loaded = true;
	   		       Log.i("AdNetworks", "Server House Ad Loaded!");
        	   }

            } else {  //not available     
            	Log.i("AdNetworks", "Server House Ad ERROR!");
            	houseAd.setVisibility(View.VISIBLE);
            	Log.i("AdNetworks", "Backup to in-app House Ads!");
            }
        }
        
        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
	
	
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		
	}
 
}
