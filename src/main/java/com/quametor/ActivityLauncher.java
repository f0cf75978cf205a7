/*
 * Main launcher screen: it sets a shared icon size from screen density, wires four buttons to one
 * click listener, and hosts a banner and a recommended-apps list. The listener routes by button id
 * to the developer's store page, the wall-apps call on AdManager, the settings screen, or the live
 * wallpaper picker. AdManager is created in onCreate and then driven by the lifecycle callbacks,
 * which pause, resume and destroy its ads, while onResume also rebuilds the recommended list and
 * may trigger an interstitial.
 */
package com.quametor;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.kklivewallpaper.meow.R;
import com.ixvaro.alphagradle.LiveWallpaper;

public class ActivityLauncher extends Activity  {

	/**
	 * One listener serves all four buttons. The cast to Button holds because it is only registered
	 * on the four Buttons found in onCreate. Each branch swallows its own exception, so a failed
	 * launch leaves the screen as it is.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View pV) {
			Button btn = (Button) pV;
			int id = btn.getId();
			switch (id) {
			case R.id.app_devid:{
				try{
					openDevApps();
				}catch(Exception e){
				}
				break;
			}
			case R.id.app_wall:{
				try{
					showWallApps();
				}catch(Exception e){
				}
				break;
			}
			case R.id.main_setting_btn:{
				try{ 
					startActivity(new Intent(ActivityLauncher.this, ActivitySetting.class));
				  }catch(Exception e){
				}
				break;
			}
			case R.id.main_use_btn:{
				try{
					// From API 16 the system can open a preview of one given wallpaper component,
					// so the user lands on this app's LiveWallpaper directly. Older systems only
					// offer the general chooser, so a toast names the app to pick there.
					if (Build.VERSION.SDK_INT >= 16) {					
						Intent intent = new Intent();
						ComponentName cn = new ComponentName(
								ActivityLauncher.this,
								LiveWallpaper.class);
						intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
						intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
								cn);
						startActivity(intent);
					} else {
						Toast.makeText(
								ActivityLauncher.this,
								"Please Choose [" + getText(R.string.app_name) + "]",
								Toast.LENGTH_LONG).show();
						Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
						startActivity(intent);
					}

				}catch(Exception e){
					
				}
				break;
			}
			default:{
				
			}
			}
			
		}
	};
	Button settingButton;
	Button useButton; 
	
	Button devButton;
	Button wallButton;
	
	LinearLayout recommendedLayout;	
	RecommendedAppList recommender;
	
	AdManager adManager;
	
	String packageName;	
	public  void showWallApps() {		
		adManager.showAppBrain();		
	}
	public  void openDevApps() {		
		AdManager.openStore(this, packageName);		
	}
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		packageName = getPackageName(); 
		
        DisplayMetrics metrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	// Icon size is a third of 1.2 times the density, e.g. 480 dpi gives 576 / 3 = 192 px and
    	// 160 dpi gives 64 px; AdViewList and ActivitySetting set the same static field the same
    	// way.
    	AppConfig.iconSize = (int) ((metrics.densityDpi * (1.2f)) / 3);
		
    	setContentView(R.layout.main_launcher);

		settingButton = (Button) findViewById(R.id.main_setting_btn);
		useButton = (Button) findViewById(R.id.main_use_btn);
	 
		devButton = (Button) findViewById(R.id.app_devid);
		wallButton = (Button) findViewById(R.id.app_wall);
 
		useButton.setOnClickListener(clickListener);
		useButton.setVisibility(android.view.View.VISIBLE);

		settingButton.setOnClickListener(clickListener);
		settingButton.setVisibility(android.view.View.VISIBLE);

		devButton.setOnClickListener(clickListener);
		devButton.setVisibility(android.view.View.VISIBLE);

		wallButton.setOnClickListener(clickListener); 
		wallButton.setVisibility(android.view.View.VISIBLE);	
		
		// The lifecycle methods below use adManager and recommender without null checks, so both
		// are created here in onCreate.
		adManager = new AdManager(this);
		 
		recommendedLayout = (LinearLayout) findViewById(R.id.rec_main);
		recommender = new RecommendedAppList(this);
		 	
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.ad_top_main);
		 
		adManager.loadBanner(adLayout);	
	}
 
	@Override
	public void onDestroy() {
		adManager.destroyAds();
		super.onDestroy();
	}
 
	@Override
	public void onPause() {
		adManager.pauseAds(); 		
		super.onPause();
	}
 
	@Override
	public void onResume() {
		super.onResume();	 
		recommender.showLayoutList(
				recommendedLayout, RecommendedAppList.ListType.NodeRce);			 
		adManager.resumeAds();
		// 0.3 is the chance that this resume ends with an interstitial being shown; see
		// AdManager.loadInterstitial for how it is split.
		adManager.loadInterstitial(0.3f);
	}	
}
