/*
 * Ad controller used by the activities. Each instance holds a Google and a Facebook banner and
 * interstitial, with unit ids read from AppConfig when the instance is built. loadBanner records
 * the container, loads both banners, then picks one provider at random and listens to it alone: on
 * load that provider's banner goes into the container, and on failure the other provider's banner
 * goes there instead. loadInterstitial works the same way behind a probability gate, but shows the
 * interstitial instead of placing a view. openStore is static and needs no instance.
 */
package com.quametor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.LinearLayout;

import com.appbrain.d_2;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Random;

public class AdManager {
 
	private Context context;
	
	AdManager(Context context) {
		this.context = context;		 
	}
 
	private enum AdProvider {
		Google, Facebook
	};
	
	/**
	 * Field initialisers run before the constructor body, so these ids are fixed for the life of
	 * the instance.
	 */
	private String facebookBannerId = AppConfig.getAdsId(AppConfig.AdType.Facebook_B);
	private String facebookInterstitialId = AppConfig.getAdsId(AppConfig.AdType.Facebook_F);
	private String googleBannerId = AppConfig.getAdsId(AppConfig.AdType.Google_B);
	private String googleInterstitialId = AppConfig.getAdsId(AppConfig.AdType.Google_F);
	
	/**
	 * Set by loadBanner; until then showBanner does nothing.
	 */
	private LinearLayout adContainer;
	 
	public static boolean logEnabled = true;
		
	private AdView googleBanner = null;
	private com.google.android.gms.ads.InterstitialAd googleInterstitial = null;
 
	private com.facebook.ads.AdView facebookBanner = null;
	private com.facebook.ads.InterstitialAd facebookInterstitial = null;
									
	
	public static void openStore(Context context,
			String packageName) {
		    		
			// Unlike the rest of this class it catches nothing; both activities call it inside a
			// try.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.getStoreUrl(packageName))));
			
	} 
	
	private Random random = new Random();
 
	/**
	 * Replaces whatever the container holds with the chosen provider's banner; any failure while
	 * adding it is caught and printed.
	 */
	private void showBanner(AdProvider ads) {
		if (adContainer != null) {
			try {
				switch (ads) {
				case Google:
					adContainer.removeAllViews();
					adContainer.addView(googleBanner);					
					break;
				case Facebook:
					adContainer.removeAllViews();
					adContainer.addView(facebookBanner);
					
					break;
				}

			} catch (Exception es) {
				es.printStackTrace();
			}
		}
	}
	
	/**
	 * Called only from the listener callbacks in loadInterstitial. Exceptions, including one from
	 * a null interstitial, are caught and printed.
	 */
	private void showInterstitial(AdProvider ads) { 
		try {
			switch (ads) { 
			case Google:
				googleInterstitial.show(); 
				break;
			case Facebook:
				facebookInterstitial.show();
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	 
	public void showAppBrain() {
		d_2.a().b(context);
	}
	
	public void loadInterstitial(float probability) {
		
		// Each call builds and loads new interstitials for both providers, replacing the previous
		// ones, whether or not one will be shown.
		try {
			googleInterstitial = new com.google.android.gms.ads.InterstitialAd(context);
								
			googleInterstitial.setAdUnitId(googleInterstitialId);
							
			AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_ADMOB_TEST_DEVICE_ID").build();
		
			googleInterstitial.loadAd(adRequest);
	 
			
			} catch (Exception es) { 
		}
		
		try {
			
			facebookInterstitial= new com.facebook.ads.InterstitialAd(context, facebookInterstitialId);
			AdSettings.addTestDevice("YOUR_FACEBOOK_TEST_DEVICE_HASH");

			facebookInterstitial.loadAd();
		} catch (Exception es) {
		 	
		}
		
		// probability is the chance that a listener is attached at all, and the coin flip then
		// splits it evenly. With 0.3, about 15% of calls watch Google, 15% watch Facebook, and 70%
		// only log.
		if (random.nextFloat() < probability) {
			if (random.nextFloat() < 0.5f) {
				if (googleInterstitial != null) {					 
					googleInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
 
						@Override
						public void onAdFailedToLoad(int errorCode) { 
							// A Google failure falls back to the Facebook interstitial loaded
							// above, which has no listener of its own in this branch.
							showInterstitial(AdProvider.Facebook);
							if (AdManager.logEnabled)
								 Log.i("ads", "gg full onAdFailedToLoad   "+errorCode);
						}

						@Override
						public void onAdLoaded() {
							showInterstitial(AdProvider.Google); 
							if (AdManager.logEnabled)
								Log.i("ads", "ggInterstitial"); 
						}

					}); 
				}
				
			} else {
 				if (facebookInterstitial != null) {
					 
					facebookInterstitial
							.setAdListener(new InterstitialAdListener() {

								@Override
								public void onAdClicked(Ad ad) {

								}

								@Override
								public void onAdLoaded(Ad ad) {
									showInterstitial(AdProvider.Facebook); 
									if (AdManager.logEnabled)
										Log.i("ads",
												"fbInterstitial");

								}

								@Override
								public void onError(Ad ad, AdError error) {
									// The mirror case: a Facebook error falls back to the Google
									// interstitial.
									showInterstitial(AdProvider.Google); 
									if (AdManager.logEnabled)
										Log.i("ads",
												"fbInterstitial onError "
														+ error.getErrorMessage());

								}

								@Override
								public void onInterstitialDismissed(Ad ad) {
								}

								@Override
								public void onInterstitialDisplayed(Ad ad) {
								}
							});
				} else {
					if (AdManager.logEnabled)
						Log.i("ads", "fbInterstitial is null");

				} 
			} 
		} else {
			if (AdManager.logEnabled)
				Log.i("ads", "full "
						+ probability);
		}
 
	}
	
	public void loadBanner(LinearLayout adContainer) {
		this.adContainer = adContainer;
		try {
			googleBanner = new AdView(context);
			googleBanner.setAdUnitId(googleBannerId);			
			googleBanner.setAdSize(AdSize.SMART_BANNER);
						
			//Test Device
			AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_ADMOB_TEST_DEVICE_ID").build();
			googleBanner.loadAd(adRequest);
		} catch (Exception ext) {
			if (AdManager.logEnabled) {
				Log.i("ads", "Google banner error");
				ext.printStackTrace();
			}
		}

		try {
			facebookBanner = new  com.facebook.ads.AdView(
					context, facebookBannerId,
					com.facebook.ads.AdSize.BANNER_HEIGHT_50);
			
			AdSettings.addTestDevice("YOUR_FACEBOOK_TEST_DEVICE_HASH");

			facebookBanner.loadAd();

		} catch (Exception ext) {
			if (AdManager.logEnabled) {
				Log.i("ads", "FB banner error");
				ext.printStackTrace();
			}
		}

		// Even split between providers. Only the chosen one gets a listener, so the other
		// provider's banner only appears as the fallback.
		if (random.nextFloat() < 0.5f) {
			if (googleBanner != null) {
				googleBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
					@Override
					public void onAdFailedToLoad(int errorCode) {
						showBanner(AdProvider.Facebook);
						
						if (AdManager.logEnabled)
							Log.i("ads", "GG onAdFailedToLoad: "+errorCode);
					}

					@Override
					public void onAdLoaded() {
						showBanner(AdProvider.Google);
						if (AdManager.logEnabled)
							Log.i("ads", "GG onAdLoaded");
					}
				});
			}
		} else {
			if (facebookBanner != null) {
				facebookBanner
						.setAdListener(new com.facebook.ads.AdListener() {

							@Override
							public void onAdClicked(Ad ad) {
							}

							@Override
							public void onAdLoaded(Ad ad) {
								showBanner(AdProvider.Facebook);
								if (AdManager.logEnabled)
									Log.i("ads", "FB onAdLoaded ");

							}

							@Override
							public void onError(Ad ad, AdError error) {
								showBanner(AdProvider.Google);
								if (AdManager.logEnabled)
									Log.i("ads",
											"FB onError " + ad.getPlacementId()
													+ " "
													+ error.getErrorMessage());

							}

						});
			}
		}

		// Guarded separately, so a failure here does not undo the banners set up above; it is
		// logged only when logEnabled is set.
		try {
			d_2.b(context);

		} catch (Exception ext) {
			if (AdManager.logEnabled) {
				Log.i("ads", "appBrain initApp error"); 
					ext.printStackTrace();
			}
		}		
	}

	
	 
	/**
	 * Only the Google banner is paused and resumed, while destroyAds releases both banners.
	 */
	public void resumeAds() {
		if(googleBanner!=null) googleBanner.resume();				
	}
 
	public void pauseAds() {
		if(googleBanner!=null) googleBanner.pause();				
	}
	
	public void destroyAds() {
		if(googleBanner!=null) googleBanner.destroy();				
		if(facebookBanner!=null) facebookBanner.destroy();				
	}
	

}
