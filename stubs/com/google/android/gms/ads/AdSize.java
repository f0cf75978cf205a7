// Stand-in for the Google Mobile Ads SDK's AdSize: only the size the app asks for.
package com.google.android.gms.ads;

public enum AdSize {
	SMART_BANNER
}
