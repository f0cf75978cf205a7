// Stand-in for the Facebook Audience Network SDK's InterstitialAd: no ad service here; a load reports 'loaded', show() shows nothing.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
	private final String placementId;
	private InterstitialAdListener listener;

	public InterstitialAd(Context context, String placementId) {
		this.placementId = placementId;
	}

	public String getPlacementId() {
		return placementId;
	}

	public void setAdListener(InterstitialAdListener l) {
		listener = l;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null)
				listener.onAdLoaded(this);
		});
	}

	/**
	 * Displays nothing and never calls onInterstitialDisplayed or onInterstitialDismissed, unlike
	 * the SDK.
	 */
	public void show() {
	}
}
