/*
 * Build-time settings: the fixed currentStore selects which list URL, developer page and
 * app-detail link the helpers below return. getAdsId maps each ad slot to its identifier.
 * RecommendedAppList reads getOnlineAppUrl when it is constructed, and AppItemView sizes its icons
 * from iconSize.
 */
package com.quametor;

import android.util.Log;

public final class AppConfig {
	public static enum AdType{
		Google_B,
		Google_F,
		Facebook_B,
		Facebook_F,
	}
	
	public static enum StoreKind{
		orz,
		omg,
		kk,
		scn,
		sus,
		ama,
		oth,
		vlwp,
	}	
	
	public static String defaultText = "";
	/**
	 * Every switch below keys on this constant, so changing it changes all store-dependent links
	 * at once.
	 */
	public static final StoreKind currentStore = StoreKind.kk;		// store to release the app.
	/**
	 * Right and bottom icon edge in pixels: AppItemView sets the bounds from 8 to this value, so
	 * the default 80 draws a 72 by 72 icon.
	 */
	public static int iconSize = 80;

	/**
	 * ama and oth have no case and return null, and that null becomes RecommendedAppList's request
	 * URL.
	 */
	public static String getOnlineAppUrl(){
		String url = null;
		
		switch(currentStore){
		case orz:
			url = "https://dl.studioone.example/apps/studioone/onlineapp.json";
			break;
		case omg:
			url = "https://dl.studioone.example/apps/studiotwo/onlineapp.json";
			break;
		case kk:
			url = "https://dl.studioone.example/apps/studiothree/onlineapp.json";
			break;
		case scn:
			url = "https://dl.studioone.example/apps/samsung/onlineapp.json";
			break;
		case sus:
			url = "https://dl.studioone.example/apps/samsung/us/onlineapp.json";
			break;
		case vlwp:
			url = "https://dl.studioone.example/apps/videolwp/onlineapp.json";
			break;
		default:
			break;
		}
		
		return url;
	}
	
	/**
	 * All four AdType values have a case, so the "000" default is returned only for a constant
	 * added without one.
	 */
	public static String getAdsId(AdType type){
		String id = "000";
		
		switch(type){
		case Google_B:
			id = "GOOGLE_B_AD_UNIT_ID".trim();
			break;
		case Facebook_B:
			id = "FACEBOOK_B_PLACEMENT_ID".trim();
			break;
		case Google_F:
			id = "GOOGLE_F_AD_UNIT_ID".trim();
			break;
		case Facebook_F:
			id = "FACEBOOK_F_PLACEMENT_ID".trim();
			break;
		default:
			Log.i("ads", "getAdsID 000");
		}
		
		return id;
	}
	
	public static String getStoreUrl(String pkg){
		String url = null;
		
		switch(currentStore){
		case orz:
			url = "https://play.google.com/store/apps/developer?id=StudioOne";
			break;
		case omg:
			url = "https://play.google.com/store/apps/developer?id=StudioTwo";
			break;
		case kk:
			url = "https://play.google.com/store/apps/developer?id=StudioThree";
			break;
		case scn:
			url = "samsungapps://SellerDetail/SELLER_ID";
			break;
		case sus:
			url = "samsungapps://SellerDetail/SELLER_ID";
			break;
		case ama:
			url = "http://www.amazon.com/gp/mas/dl/android?p=" + pkg + "&showAll=1";
			break;
		case vlwp:
			url = "https://play.google.com/store/apps/developer?id=StudioFour";
			break;
		default:
			break;
		}
		return url;
	}
	
	/**
	 * Every known store appends pkg to its link, and oth returns pkg as it is. Java concatenation
	 * turns a null pkg into the text "null".
	 */
	public static String getAppDetailUrl(String pkg){
		
		String url = null;
		
		switch(currentStore){
		case orz:
			url = "https://play.google.com/store/apps/details?id=" + pkg;
			break;
		case omg:
			url = "https://play.google.com/store/apps/details?id=" + pkg;
			break;
		case kk:
			url = "https://play.google.com/store/apps/details?id=" + pkg;
			break;
		case scn:
			url = "http://www.samsungapps.com/appquery/appDetail.as?appId=" + pkg;
			break;
		case sus:
			url = "http://www.samsungapps.com/appquery/appDetail.as?appId=" + pkg;
			break;
		case ama:
			url = "http://www.amazon.com/gp/mas/dl/android?p=" + pkg;
			break;
		case vlwp:
			url = "https://play.google.com/store/apps/details?id=" + pkg;
			break;
		case oth:
			url = "" + pkg;
			break;
		default:
			break;
		}
		
		return url;
	}
}
