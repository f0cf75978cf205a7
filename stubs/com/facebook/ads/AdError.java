// Stand-in for the Facebook Audience Network SDK's AdError: never raised here, since a load always reports 'loaded'.
package com.facebook.ads;

public class AdError {
	/**
	 * Always returns the same fixed text, unlike the SDK, where it describes the failure.
	 */
	public String getErrorMessage() {
		return "";
	}
}
