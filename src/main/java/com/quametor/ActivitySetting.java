/*
 * Preference screen built from the settings XML, with a banner and a recommended-apps category.
 * Clicks on keyed preferences are routed in onPreferenceTreeClick: picking an image from a content
 * chooser, showing or hiding the launcher icon, opening store pages, and sharing the app's link. A
 * picked image comes back through onActivityResult with request code 0 and is compressed into a
 * cache sized to the longer screen side. That sets the static flags resultReceived and
 * settingsChanged, and any preference change also sets settingsChanged through the registered
 * listener.
 */
package com.quametor;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.kklivewallpaper.meow.R;

public class ActivitySetting extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {  	   
     
 
	SharedPreferences prefs = null;
	
	/**
	 * This class only ever sets these process-wide flags to true; neither is cleared here.
	 */
	public static boolean settingsChanged = true;
	public static boolean resultReceived = false;
		
	 
	/**
	 * Largest image side passed to the image cache; onCreate replaces the 800 with the longer
	 * screen side before the screen is shown.
	 */
	int screenMaxSize = 800;
	
	protected void initUi() {
		addPreferencesFromResource(R.xml.settings);	
		// With false, default values are only written the first time, so the user's stored choices
		// are kept.
		PreferenceManager.setDefaultValues(this, R.xml.settings, false); 
		setContentView(R.layout.adview_banners);
		
		adManager = new AdManager(this); 
		recommendedCategory = (PreferenceCategory) findPreference("recommended_title");
		recommender = new RecommendedAppList(this);
				
		adContainer =  (LinearLayout) findViewById(R.id.ad_top_settings);
		adManager.loadBanner(adContainer);
	}

	  
	public void showAppBrainAds() { 
		adManager.showAppBrain();		
	}
	  
	public void openMoreApps() { 
		AdManager.openStore(this, packageName);		
	}
	  
	public void initComponents() {
		packageManager = getPackageManager();
		launcherComponent = new ComponentName(ActivitySetting.this,
				ActivityLauncher.class);
	}

	String packageName;
	
	AdManager adManager;
	PackageManager packageManager;
	ComponentName launcherComponent;
	PreferenceCategory recommendedCategory;
	LinearLayout adContainer;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 0 is the one used for the image chooser in onPreferenceTreeClick. A
		// cancelled pick gives null data and leaves both flags untouched.
		if (requestCode == 0) {
			if (data == null) {
				return;
			}
			String filePath = ImageUtils.getImagePath(ActivitySetting.this,
					data.getData());
			
			// resultReceived is raised only when caching reports success, but settingsChanged is
			// raised either way.
			if(ImageUtils.cacheCompressedImage(
							ActivitySetting.this, filePath,
							screenMaxSize)) {
				resultReceived = true; 
			}
			settingsChanged = true;	
		}
	}

	RecommendedAppList recommender;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		packageName = getPackageName(); 
    	
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		AppConfig.iconSize = (int) ((metrics.densityDpi * (1.2f)) / 3);
		// Longer side of the screen, e.g. 1080 x 1920 gives 1920.
		screenMaxSize = (metrics.heightPixels > metrics.widthPixels?metrics.heightPixels:metrics.widthPixels);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Registered here and removed in onDestroy; the callback only raises settingsChanged.
		prefs.registerOnSharedPreferenceChangeListener(this);		 
		 
		// initUi must run first because it creates adManager and recommender, which onPause,
		// onResume and onDestroy use without null checks. initComponents prepares the package
		// manager and launcher component needed by the icon toggle.
		initUi();		 
		initComponents(); 
		 		
	}
	 
	@Override
	protected void onDestroy() {
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		adManager.destroyAds();
		super.onDestroy();
	}
 
	@Override
	protected void onPause() {
		adManager.pauseAds();
		super.onPause();
	}
	  
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {		 
		try {
			if (preference.getKey()!=null && preference.getKey().equals("load_image_key")) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, 0);
				return true;
			}
			else if (preference.getKey()!=null && preference.getKey().equals("settings_icon_key")) {
				// Reads the stored value of this same key (default true) and enables or disables
				// the ActivityLauncher component to match, which adds or removes the app's
				// launcher icon. DONT_KILL_APP keeps the running process alive.
				if (prefs.getBoolean("settings_icon_key", true)) {
					packageManager.setComponentEnabledSetting(launcherComponent,PackageManager.COMPONENT_ENABLED_STATE_ENABLED,PackageManager.DONT_KILL_APP);				
				} else {
					packageManager.setComponentEnabledSetting(launcherComponent,PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);				
				} 
				return true;
			}
			else if (preference.getKey()!=null && preference.getKey().equals("more_free_apps_top")) {
				showAppBrainAds();
				return true;
			}
			else if (preference.getKey()!=null && preference.getKey().equals("more_free_apps")) {
				openMoreApps();
				return true;
			}
			else if (preference.getKey()!=null && preference.getKey().equals("more_devid_apps")) {
				AdManager.openStore(this, packageName);
				return true;
			}
			else if (preference.getKey() != null
					&& preference.getKey().equals("share_this_app")) {
				// Plain-text share with the app name as subject and the link from
				// AppConfig.getAppDetailUrl as body, offered through a chooser.
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						getResources().getString(R.string.app_name));
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
						AppConfig.getAppDetailUrl(this.packageName));
				startActivity(Intent.createChooser(sharingIntent, getText(R.string.app_name)));									
				return true;
			}
			else if (preference.getKey() != null
					&& preference.getKey().equals("comment_this_app")) {
				AdManager.openStore(this, packageName); 
				return true;
			}
		} catch (Exception ext) {
			// Any exception while handling a click is reported as not handled. Keys that match
			// none of the branches also return false, leaving default handling to the framework.
			return false;
		}
		return false;
	}
 
	@Override
	protected void onResume() {
		super.onResume();
		// The recommended category is filled again on each resume, and a 0.3 chance of an
		// interstitial is rolled.
		recommender.showPreferenceList(recommendedCategory, 
		 				RecommendedAppList.ListType.NodeRce);
		 
 
		adManager.resumeAds();
		adManager.loadInterstitial(0.3f); 
	} 

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		 
		settingsChanged = true;
	}
	 
}
