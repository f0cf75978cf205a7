// Stand-in for the Google Mobile Ads SDK's InterstitialAd: no ad service here; a load reports 'loaded', show() shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	private AdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String id) {
	}

	public void setAdListener(AdListener l) {
		listener = l;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null)
				listener.onAdLoaded();
		});
	}

	/**
	 * Displays nothing, unlike the SDK, which opens the loaded full-screen ad.
	 */
	public void show() {
	}
}
