// Stand-in for the Google Mobile Ads SDK's AdView: no ad service here; a load reports 'loaded'.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class AdView extends TextView {
	private AdListener listener;

	public AdView(Context context) {
		super(context);
		setText("Ad");
	}

	public void setAdUnitId(String id) {
	}

	public void setAdSize(AdSize size) {
	}

	public void setAdListener(AdListener l) {
		listener = l;
	}

	/**
	 * Ignores the request and always reports success on the main thread, never onAdFailedToLoad,
	 * unlike the SDK.
	 */
	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null)
				listener.onAdLoaded();
		});
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}
}
