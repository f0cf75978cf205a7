// Stand-in for the Facebook Audience Network SDK's Ad: an ad names its placement.
package com.facebook.ads;

public interface Ad {
	String getPlacementId();
}
