// Stand-in for the ad service's listener (Google Mobile Ads): only the callback that the app
// overrides. The stand-in InterstitialAd never loads an ad, so nothing calls it.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}
}
