// Stand-in for the Google Mobile Ads SDK's AdRequest: no ad service here; it carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		/**
		 * Ignores the id, unlike the SDK, which marks that device for test ads.
		 */
		public Builder addTestDevice(String id) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
