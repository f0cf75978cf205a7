// Stand-in for the Facebook Audience Network SDK's AdView: no ad service here; a load reports 'loaded'.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
	private final String placementId;
	private AdListener listener;

	public AdView(Context context, String placementId, AdSize size) {
		super(context);
		this.placementId = placementId;
		setText("Ad");
	}

	public String getPlacementId() {
		return placementId;
	}

	public void setAdListener(AdListener l) {
		listener = l;
	}

	/**
	 * Always reports success on the main thread and never calls onError, unlike the SDK, which
	 * requests an ad first.
	 */
	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null)
				listener.onAdLoaded(this);
		});
	}

	public void destroy() {
	}
}
