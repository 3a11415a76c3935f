// Stand-in for the ad network's ad request (Google Mobile Ads is not served as a jar):
// built by AdRequest.Builder and handed to AdView.loadAd; it carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
