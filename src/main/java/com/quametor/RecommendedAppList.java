/*
 * Fills a list with recommended apps read from JSON. A public show method picks the array and the
 * cap, then showApps reads the cached online list or falls back to the bundled raw resource.
 * addAppList shuffles the entries and hands each one to addApp, which appends an AppItemView to
 * appLayout. Network work is asynchronous: a stale cache starts fetchOnlineApps, which saves the
 * new list and prefetches its icons, so new data and icons appear only when the list is next
 * built.
 */
package com.quametor;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.NetJavaImpl;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.kklivewallpaper.meow.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Random;

public class RecommendedAppList {
	public static boolean debugEnabled = true;
	/**
	 * showApps refetches only after twice this, so a cached list is reused for up to two hours.
	 */
	final long cacheExpiryMs = 3600000L;	// 1 hour
	final int retryCount = 2;
	final String onlineFileName = "onlineapp.json";
	final int localResId = R.raw.localapp;
	/**
	 * Resolved once from AppConfig when the object is built; it is null for stores without a list
	 * URL.
	 */
	final String onlineUrl = AppConfig.getOnlineAppUrl();
	private LinearLayout appLayout = null;
	/**
	 * marketKey, listKey and maxApps are set by the public show methods before any list is built.
	 * marketKey names the JSON string put before each package, listKey the app array, and maxApps
	 * the row cap.
	 */
	private String marketKey = null;
	private String listKey = null;
	private int maxApps = 0;
	private Context context = null;
	
	/**
	 * Node shows up to 10 apps from "node" and NodeRce up to 2 from "noderce"; both take the
	 * "marketurl" prefix.
	 */
	public enum ListType{
		Node,
		NodeRce,
	}
	
	public class RecommendedPreference extends Preference{
		RecommendedPreference(Context context, AttributeSet attrs){
			super(context, attrs);
		}
		
		@Override
		public View onCreateView(ViewGroup parent){
			// The superclass view is built but not used. A fresh vertical layout is filled each
			// time and returned through appLayout, which showApps has just set to that layout.
			super.onCreateView(parent);
			
			LinearLayout layout = new LinearLayout(getContext());
			layout.setOrientation(LinearLayout.VERTICAL);
			
			layout.removeAllViews();
			
			showApps(layout);
		
			return appLayout;
		}
	}
	
	RecommendedAppList(Context context){
		this.context = context;
	}
	
	private int addApp(AppInfo appinfo, String market) {
		AppItemView appItem = new AppItemView(context);

		// An icon with a slash is a download URL, cached under its last path segment, so
		// ".../icons/a.png" is looked for as a.png in the cache directory. Any other icon is a
		// drawable resource name in this package.
		if (appinfo.icon.contains("/")) {
			String[] fileNames = appinfo.icon.split("/");
			String filePath = getCacheFilePath(fileNames[fileNames.length - 1]);

			if (filePath != null) {
				// If the cached file is missing or unreadable, the row gets no icon now and a
				// download starts, so the icon appears on a later build.
				if (new File(filePath).exists()) {
					Drawable drawable = loadDrawable(filePath);
					if (drawable != null) {
						appItem.setIcon(drawable);
					} else {
						appItem.setIcon(null);
						fetchOnlineIcon(appinfo.icon);
					}
				} else {
					fetchOnlineIcon(appinfo.icon);
				}
			}
		} else {
			try {
				int resourceId = context.getResources().getIdentifier(
						appinfo.icon, "drawable", context.getPackageName());
				Drawable drawable = context.getResources().getDrawable(
						resourceId);
				if (drawable != null) {
					appItem.setIcon(drawable);
					if (debugEnabled) {
						Log.i("AdShowRecdList", "addApp local icon");
					}
				} else {
					appItem.setIcon(null);
					if (debugEnabled) {
						Log.i("AdShowRecdList", "addApp local icon null");
					}
				}
			} catch (Exception e) {
				appItem.setIcon(null);
			}
		}
		
		appItem.setTitle(appinfo.getTitle());
		
		// The row target is the JSON market prefix followed by the package name.
		String uri = market + appinfo.pkg;
		appItem.setUri(uri);
			
		appLayout.addView(appItem);		
		return 1;
	}
	
	private String getCacheFilePath(String fileName){
		return context.getCacheDir().getPath() + "/" + fileName;
	}
		
	/**
	 * Sends a GET with a 3 second timeout and returns at once. On status 200 the body replaces the
	 * cached list and its icons are prefetched; other statuses, failures and cancellation only
	 * log. Rows already shown are not updated.
	 */
	private void fetchOnlineApps() {		
		 Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);
		 request.setUrl(onlineUrl);
		 if(debugEnabled){
			 Log.i("AdShowRecdList", "getOnlineApp: adurl: " + onlineUrl);
		 }
		 request.setTimeOut(3000);

		 Net.HttpResponseListener responseListener = new Net.HttpResponseListener() {       
		     @Override
		     public void handleHttpResponse(Net.HttpResponse resp) {
		            
		    	 int statusCode = resp.getStatus().getStatusCode();
		    	 if(debugEnabled){
		    		 Log.i("AdShowRecdList", "getOnlineApp: statusCode: " + statusCode);
		    	 }
		         if(statusCode == 200){
		        	 InputStream is;
		        	 
		        	try {
		        		is = resp.getResultAsStream();
		        		if(saveStream(is, getCacheFilePath(onlineFileName))){
							loadOnlineAppList(getCacheFilePath(onlineFileName));
						}else{
							if(debugEnabled){
								Log.i("AdShowRecdList", "getOnlineApp: saveFile false ");
							}
						}
						is.close();
					} catch (Exception e1) {
						if(debugEnabled){
							Log.i("AdShowRecdList", "getOnlineApp: is.close() ");
							e1.printStackTrace();
						}
					} 

		         }
		     }

		     @Override
		     public void failed(Throwable t) {
		    	 if(debugEnabled){
					Log.i("AdShowRecdList", "getOnlineApp: failed: ");
					t.printStackTrace();
		    	 }
		     }

		     @Override
		     public void cancelled() {
		     }
		 };	 
		 
		 new NetJavaImpl().sendHttpRequest (request, responseListener);	// async					 
	}
	
	private void showApps(LinearLayout layout){
		appLayout = layout;
		
		InputStreamReader inputApp;
		
		String cacheFilePath = getCacheFilePath(onlineFileName);
		if(cacheFilePath != null){
			
			// A missing file reports lastModified 0, so the age check below also starts a fetch on
			// first use.
			Long modifiedTime = new File(cacheFilePath).lastModified();
			// The old copy is still read below while the download runs.
			if((System.currentTimeMillis() - modifiedTime) > (2 * cacheExpiryMs)){
				fetchOnlineApps();
				if(debugEnabled)
					Log.i("AdShowRecdList", "showApp getOnlineApp 1");
			}
			
			try {
				FileInputStream fileinput = new FileInputStream(cacheFilePath);
				inputApp = new InputStreamReader(fileinput);
				addAppList(inputApp);
				inputApp.close();
				fileinput.close();
				
				if(debugEnabled)
					Log.i("AdShowRecdList", "showApp add online app");

				// The bundled list is used only when the cached file can't be read or parsed.
				return;
			} catch (Exception e) {
			
				if(debugEnabled){
					Log.i("AdShowRecdList", "showApp add online app catch");
					e.printStackTrace();
				}
			}
		
		} else {
			fetchOnlineApps();
			if(debugEnabled)
				Log.i("AdShowRecdList", "showApp getOnlineApp 0");
		}

		try {
			inputApp = new InputStreamReader(context.getResources().openRawResource(localResId));
			addAppList(inputApp);
			inputApp.close();
			
			if(debugEnabled)
				Log.i("AdShowRecdList", "showApp add local app");
		} catch (Exception e) {
			if(debugEnabled){
				Log.i("AdShowRecdList", "showApp add local app catch");
				e.printStackTrace();
			}
		}
	}
	
	private void addAppList(InputStreamReader appInput) {
		if (debugEnabled) {
			Log.i("AdShowRecdList", "addAppList ");
		}

		JsonReader parser = new JsonReader();
		JsonValue base = parser.parse(appInput);

		// A missing market key throws here, and showApps catches it and logs.
		JsonValue _marketurl = base.get(marketKey);
		String _market = _marketurl.asString();

		JsonValue _apps = base.get(listKey).child;
		int totalcount = _apps.size;
		if (totalcount <= 0)
			return;

		// The count starts at 1 and the loop stops once it exceeds maxApps. With maxApps 2, the
		// second row raises it to 3 and ends the loop, so two rows are added.
		int currentcount = 1;
		int[] indices = shuffledIndices(totalcount);
		if (indices == null)
			return;

		for (int index : indices) {
			Json appconvert = new Json();
			String _app = _apps.get(index).toString();

			AppInfo appinfo = appconvert.fromJson(AppInfo.class, _app);
			if (appinfo != null) {
				// The running app's own entry is skipped and not counted.
				if (!appinfo.pkg.equals(context.getPackageName())) {
					currentcount += addApp(appinfo, _market);
				}
			}
			if(currentcount > maxApps)
				break;
		}
		
	}
	
	/**
	 * Copies byte by byte, overwrites the file and closes the input stream; any exception returns
	 * false.
	 */
	private boolean saveStream(InputStream is, String filename) {
		boolean saveSuccess = false;
		try {
			File file = new File(filename);
			FileOutputStream fos = new FileOutputStream(file);
			int c;

			while ((c = is.read()) > -1) {
				fos.write(c);
			}

			fos.flush();
			fos.close();
			is.close();
			saveSuccess = true;
		} catch (Exception e) {
		}
		return saveSuccess;
	}

	/**
	 * Draws indices without repeats: each step takes a random slot from the remaining pool and
	 * moves the pool's last value into it. For 3, k=1 gives 1 and the pool [0,2], k=0 gives 0 and
	 * the pool [2], then 2, so the order is 1,0,2. A count of 0 returns null.
	 */
	private int[] shuffledIndices(int totalCount) {
		if (totalCount == 0)
			return null;

		int[] indices = new int[totalCount];
		int[] shuffled = new int[totalCount];

		for (int i = 0; i < totalCount; i++) {
			indices[i] = i;
		}

		Random rand = new Random();
		int shuffleSize = totalCount - 1;
		for (int i = 0; i < totalCount; i++) {
			int k = rand.nextInt(shuffleSize + 1);
			shuffled[i] = indices[k];
			indices[k] = indices[shuffleSize];
			--shuffleSize;
		}

		return shuffled;
	}
	
	private Drawable loadDrawable(String filePath) {
		Drawable drawable = null;
		try {
			drawable = new BitmapDrawable(context.getResources(), filePath);
		} catch (Exception e) {
		}

		return drawable;
	}

	/**
	 * The cache name is the URL's last path segment, the same name addApp looks for. Non-200
	 * responses and failures write nothing.
	 */
	private void fetchOnlineIcon(final String url) {
		Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);
		request.setUrl(url);
		request.setTimeOut(3000);

		Net.HttpResponseListener responseListener = new Net.HttpResponseListener() {
			@Override
			public void handleHttpResponse(Net.HttpResponse res) {
				int statusCode = res.getStatus().getStatusCode();
				if (debugEnabled) {
					Log.i("AdShowRecdList", "getOnlineIcon: statusCode: "
							+ statusCode);
				}
				
				if (statusCode == 200) {
					String[] fileNames = url.split("/");
					String imagefile = fileNames[fileNames.length - 1];
					InputStream is = res.getResultAsStream();
					saveStream(is, getCacheFilePath(imagefile));
				}
			}

			@Override
			public void failed(Throwable t) {
				if (debugEnabled) {
					Log.i("AdShowRecdList", "getOnlineIcon: failed: ");
				}
			}

			@Override
			public void cancelled() {
			}
		};

		new NetJavaImpl().sendHttpRequest(request, responseListener); //async
	}
		
	/**
	 * Starts an icon download for every entry under listKey except this app, so icons are cached
	 * before the list is next shown. An unreadable or unparsable file just returns.
	 */
	private void loadOnlineAppList(String cacheFilePath){
		InputStreamReader isr = null;
		
		FileInputStream fileinput = null;
		try {
			fileinput = new FileInputStream(cacheFilePath);
		} catch (Exception e1) {	
		}
		
		if(fileinput != null){
			isr = new InputStreamReader(fileinput);	
		}else{
			return;
		}
	
		JsonValue base = null;
		JsonReader parser = new JsonReader();
		try{
			base = parser.parse(isr);
		}catch(Exception e){
			try {
				isr.close();
			} catch (Exception e2) {
			}
			return;
		}
		
		try{
			JsonValue _apps = base.get(listKey).child;
			
			Json appconvert = new Json();

			Iterator<JsonValue> it = _apps.iterator();
			while(it.hasNext()){
				JsonValue _appItem = it.next();
				
				String _app = _appItem.toString();
				AppInfo appinfo = appconvert.fromJson(AppInfo.class, _app);
				if(!appinfo.pkg.equals(context.getPackageName())){
					fetchOnlineIcon(appinfo.icon);
				}		
			}
		}catch(Exception e){		
		}
		
		try{
			JsonValue _apps = base.get(listKey).child;
			
			Json appconvert = new Json();

			Iterator<JsonValue> it = _apps.iterator();
			while(it.hasNext()){
				JsonValue _appItem = it.next();
				
				String _app = _appItem.toString();
				AppInfo appinfo = appconvert.fromJson(AppInfo.class, _app);
				if(!appinfo.pkg.equals(context.getPackageName())){
					fetchOnlineIcon(appinfo.icon);
				}		
			}
		}catch(Exception e){		
		}
		
		try{
			isr.close();
		}catch (Exception e5) {
		}

	
		try {
			fileinput.close();
		}catch (Exception e4) {
		}
	}
	
	
	//================public==========================================================
	public void showPreferenceList(PreferenceCategory preference, ListType listtype) {

		if (preference != null) {
			switch (listtype) {
			case Node:
				marketKey = "marketurl";
				listKey = "node";
				maxApps = 10;
				break;
			case NodeRce:
				marketKey = "marketurl";
				listKey = "noderce";
				maxApps = 2;
				break;
			default:
				break;
			}
			// The single preference builds its rows lazily in onCreateView, when the settings
			// screen shows it.
			preference.removeAll();
			preference.addPreference(new RecommendedPreference(context, null));
		} else {
			if (debugEnabled) {
				Log.i("AdShowRecdList", "preference is null");
			}
		}
	}
	
	public void showLayoutList(LinearLayout layout, ListType listType) {
		if (layout != null) {
			switch (listType) {
			case Node:
				marketKey = "marketurl";
				listKey = "node";
				maxApps = 10;
				break;
			case NodeRce:
				marketKey = "marketurl";
				listKey = "noderce";
				maxApps = 2;
				break;
			default:
				break;
			}

			// Unlike the preference path, the rows are built at once in the given layout.
			layout.removeAllViews();

			showApps(layout);

		} else {
			if (debugEnabled) {
				Log.i("AdShowRecdList", "showRecdLayout layout is null");
			}
		}
	}
}
