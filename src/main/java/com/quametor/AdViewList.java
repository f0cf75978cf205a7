/*
 * Full-screen recommended-apps list built in code rather than from a layout. A vertical pane holds
 * a title bar and a ScrollView, which wraps a vertical list that RecommendedAppList fills. Before
 * filling the list it sets the shared AppConfig.iconSize with the same density formula as the
 * other activities.
 */
package com.quametor;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.kklivewallpaper.meow.R;

public final class AdViewList extends Activity {
	public void onCreate(Bundle saveInstatnceState) {
		super.onCreate(saveInstatnceState);
		     	
		DisplayMetrics metrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	AppConfig.iconSize = (int) ((metrics.densityDpi * (1.2f)) / 3);
     
		
		LinearLayout pane = new LinearLayout(this);
		pane.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		pane.setOrientation(LinearLayout.VERTICAL); 
		TextView title = new TextView(this);
		title.setBackgroundColor(Color.parseColor("#ff222222"));
		title.setPadding(5, 5, 5, 5);
		title.setTextColor(Color.parseColor("#fff0f0f0"));	 
		title.setTextSize(20);
		title.setText(R.string.recommended_title);
		
		ScrollView scview = new ScrollView(this);
		
		final LinearLayout applist = new LinearLayout(this);
		applist.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		applist.setOrientation(LinearLayout.VERTICAL);
		applist.setPadding(5, 5, 5, 5);
		// Minimum width is the shorter screen side, e.g. 1080 x 1920 gives 1080, so the list keeps
		// that width in either orientation.
		applist.setMinimumWidth(metrics.widthPixels<metrics.heightPixels?metrics.widthPixels : metrics.heightPixels); 
			
		applist.removeAllViews();
		RecommendedAppList recomList = new RecommendedAppList(this);
		recomList.showLayoutList(applist, RecommendedAppList.ListType.NodeRce);
		
		scview.addView(applist);
		pane.addView(title);
		pane.addView(scview);
		
		setContentView(pane); 
		
	}
}
