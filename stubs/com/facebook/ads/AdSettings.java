// Stand-in for the Facebook Audience Network SDK's AdSettings: test devices mean nothing here.
package com.facebook.ads;

public class AdSettings {
	/**
	 * Empty here, unlike the SDK, which registers the hash so that device gets test ads.
	 */
	public static void addTestDevice(String hash) {
	}
}
