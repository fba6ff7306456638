// Stand-in for the ad service's full-screen ad (Google Mobile Ads), which can't be had here. It
// never has an ad loaded, so the app always takes its no-ad path.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	public InterstitialAd(Context context) {
	}

	public void loadAd() {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}

	public void setAdListener(AdListener listener) {
	}
}
